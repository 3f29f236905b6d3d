/*
 * Creates, shows and dismisses the SDK's progress, splash, saving, purchase and result dialogs,
 * each built from a layout XML that DialogConfigParser loads. Callers set the handlers, callback
 * and order parameters first, because each dialog copies them from this manager when it is
 * constructed. Content values come from the order's ExtraData map. For results they come instead
 * from two entries built from the result code.
 */
package mm.sms.purchasesdk.dialog;

import android.content.Context;
import android.os.Handler;

import mm.sms.purchasesdk.OrderCallback;
import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.order.ExtraData;
import mm.sms.purchasesdk.order.OrderParams;
import mm.sms.purchasesdk.util.SdkConfig;

public class DialogManager {
	private final String TAG = "DialogManager";
	private final String emptyString = "";
	
    private DialogConfigParser dialogConfigParser;
	private Context mContext; // The Context using to manager the show for dialog
	private ProgressDialog progressDialog;
	private SavingDialog savingDialog;
	private ResultDialog resultDialog;
	private SplashDialog splashDialog;
	private PurchaseDialog purchaseDialog;

	/**
	 * Extras last pushed into a dialog.
	 */
	private ExtraData currentInfo;

	private Handler taskHandler;
	private Handler responseHandler;
	private OrderCallback listener;
	private OrderParams purchaseInfo;

	public OrderParams getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(OrderParams purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}

	public Handler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(Handler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public Handler getTaskHandler() {
		return taskHandler;
	}

	public void setTaskHandler(Handler taskHandler) {
		this.taskHandler = taskHandler;
	}

	public OrderCallback getListener() {
		return listener;
	}

	public void setListener(OrderCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * The argument is not read; the shared image and splash directories are passed back to
	 * DialogResources.setPaths as they are.
	 */
	public void refreshPaths(int w){
		DialogResources.setPaths(DialogResources.imageDir, DialogResources.splashDir);
	}

    public DialogManager(Context context) {
    	// The parser keeps this first context for asset access, even after the show methods switch
    	// mContext.
    	dialogConfigParser = new DialogConfigParser(context);
		mContext = context;
		refreshPaths(1);
	}

	/**
     * 展示进度对话框: 已显示时只更新对话框内容
     */
	public void showProgressDialog() {
		
		// 如果未初始化对话框, 创建新对话框并显示
		// 如果正在显示, 只更新对话框内容
		ViewNode dialogNode = dialogConfigParser.getDialog(DialogResources.progressDialogXml);
		
		// There are three cases. With no dialog yet, one is built and falls through to show. A
		// dialog that is showing only gets new content. One that exists but is hidden is shown
		// again, and show rebuilds its views from the earlier map.
		if (progressDialog == null) {
			// Width or height -1 is fill_parent from ViewNode. Those layouts get the theme-taking
			// constructor with android.R.style.Theme, others the default theme.
			if (dialogNode.getHeight() == -1 || dialogNode.getWidth() == -1) {
				progressDialog = new ProgressDialog(mContext, dialogNode, android.R.style.Theme, this);
			} else {
				progressDialog = new ProgressDialog(mContext, dialogNode,this);
			}

			// Without order extras the dialog is shown with no content map, so content lookups
			// find nothing.
			if (null != purchaseInfo && null != purchaseInfo.getExtras()) {
				currentInfo = purchaseInfo.getExtras();
				progressDialog.setContent(currentInfo.getMap());
			}
		} else if (progressDialog.isShowing()) {
			if (null != purchaseInfo && null != purchaseInfo.getExtras()) {
				currentInfo = purchaseInfo.getExtras();
				progressDialog.setContent(currentInfo.getMap());
			}
			return;
		}
		progressDialog.show();
	}

	/**
     * 展示等待页
     */
	public void showSplashDialog() {
		ViewNode dialogNode = dialogConfigParser.getDialog(DialogResources.splashDialogXml);
		// The show methods other than showProgressDialog switch mContext to SdkConfig.getContext()
		// before building, so only the progress dialog keeps the constructor's context.
		mContext = SdkConfig.getContext();
		if (dialogNode.getHeight() == -1 || dialogNode.getWidth() == -1) {
			splashDialog = new SplashDialog(mContext, dialogNode, android.R.style.Theme, this);
		} else {
			splashDialog = new SplashDialog(mContext, dialogNode, this);
		}

		// No content map is set on the splash dialog, so its views come from the layout alone.
		splashDialog.show();
	}

	/**
     * 展示支付对话框
     */
	public void showSavingDialog() {
		mContext = SdkConfig.getContext();
		ViewNode dialogNode = dialogConfigParser.getDialog(DialogResources.savingDialogXml);
		// A new dialog replaces the field on every call, so dismissSavingDialog reaches only the
		// latest one.
		if (dialogNode.getHeight() == -1 || dialogNode.getWidth() == -1) {
			savingDialog = new SavingDialog(mContext, dialogNode, android.R.style.Theme, this);
		} else {
			savingDialog = new SavingDialog(mContext, dialogNode, this);
		}

		if (null != purchaseInfo && null != purchaseInfo.getExtras()) {
			currentInfo = purchaseInfo.getExtras();
			savingDialog.setContent(currentInfo.getMap());
		}
		savingDialog.show();
	}

	/**
     * 展示购买对话框
     */
	public void showPurchaseDialog() {
		mContext = SdkConfig.getContext();
		ViewNode dialogNode = dialogConfigParser.getDialog(DialogResources.purchaseDialogXml);
		if (dialogNode.getHeight() == -1 || dialogNode.getWidth() == -1) {
			purchaseDialog = new PurchaseDialog(mContext, dialogNode, android.R.style.Theme, this);
		} else {
			purchaseDialog = new PurchaseDialog(mContext, dialogNode, this);
		}

		// There is no null guard here, unlike the other show methods, so purchaseInfo and its
		// extras must be set before this is called.
		currentInfo = purchaseInfo.getExtras();
		purchaseDialog.setContent(currentInfo.getMap());
		purchaseDialog.show();
	}

	/**
     * 显示结果对话框: 显示交易结果的对话框
     * @param code 参数不同，显示内容不同
     */
	public void showResultDialog(int code) {
		ResultEntry newResultProperty = null;
		ResultEntry newResultMSGProperty = null;
		ViewNode dialogNode = null;

		// The result content is built here rather than taken from the order: two entries, keyed
		// Result and ResultMSG, for the layout's text items to look up.
		ExtraData infoData = new ExtraData();
		newResultProperty = new ResultEntry();
		newResultProperty.key = "Result";
		newResultProperty.label = "结果：";

		newResultMSGProperty = new ResultEntry();
		newResultMSGProperty.key = "ResultMSG";
		newResultMSGProperty.label = "结果信息：";

		// 1001, 1214 and 1000 are shown as a successfully sent request
		if ((code == PurchaseCode.ORDER_OK) || (code == PurchaseCode.ORDER_OK_TIMEOUT) || (code == PurchaseCode.INIT_OK)) {
			// For PurchaseCode.ORDER_OK, Result gets the fixed success text and ResultMSG the
			// code's description. Any other code loads the failure layout, and Result shows the
			// app id instead.
			dialogNode = dialogConfigParser.getDialog(DialogResources.successDialogXml);
			newResultProperty.mValue = "支付请求发送成功";
			// Appending emptyString turns the value into a String whatever type it has.
			newResultMSGProperty.mValue = PurchaseCode.getDescription(code)+emptyString;
		} else {
			dialogNode = dialogConfigParser.getDialog(DialogResources.failDialogXml);

			newResultProperty.mValue = SdkConfig.getAppId()+emptyString;
			newResultMSGProperty.mValue = PurchaseCode.getDescription(code)+emptyString;
		}
		mContext = SdkConfig.getContext();
		if (dialogNode.getHeight() == -1 || dialogNode.getWidth() == -1) {
			resultDialog = new ResultDialog(mContext, dialogNode, android.R.style.Theme, this);
		} else {
			resultDialog = new ResultDialog(mContext, dialogNode, this);
		}

		infoData.addName(newResultProperty.key);
		infoData.put(newResultProperty.key, newResultProperty);
		infoData.addName(newResultMSGProperty.key);
		infoData.put(newResultMSGProperty.key, newResultMSGProperty);
		resultDialog.setContent(infoData.getMap());
		resultDialog.show();
	}

	/**
     * 关闭进度对话框
     */
	public void dismissProgressDialog() {
		// Does nothing when the dialog was never built or is already closed.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	
	/**
     * 关闭购买对话框
     */
	public void dismissPurchaseDialog() {
		if (null != purchaseDialog && purchaseDialog.isShowing()) {
			purchaseDialog.dismiss();
		}
	}

	/**
     * 关闭支付对话框
     */
	public void dismissSavingDialog() {
		if (null != savingDialog && savingDialog.isShowing()) {
			savingDialog.dismiss();
		}
	}

	/**
     * 关闭加载对话框
     */
	public void dismissSplashDialog() {
		if (null != splashDialog && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
	}
	
	/**
     * 关闭所有对话框
     */
	public void dismissAll() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (null != savingDialog && savingDialog.isShowing()) {
			savingDialog.dismiss();
		}
		// Among this class's methods, only dismissAll closes the result dialog.
		if (null != resultDialog && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
		if (null != purchaseDialog && purchaseDialog.isShowing()) {
			purchaseDialog.dismiss();
		}
		if (null != splashDialog && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		
		// Clearing the references makes the next showProgressDialog build a new progress dialog
		// instead of reusing the old one.
		progressDialog = null;
		savingDialog = null;
		resultDialog = null;
		purchaseDialog = null;
		splashDialog = null;
	}
}
