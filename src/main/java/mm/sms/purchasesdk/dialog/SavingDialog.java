/*
 * Dialog that asks whether to abandon a purchase, reached from the purchase dialog's back button.
 * Confirm closes every dialog and sends the listener, marked as a cancelled bill, to the response
 * handler. Back reopens the purchase dialog with the current order params. Both buttons report a
 * PayStats event with their own client tag and restore PayStats.stage from SdkConfig's result
 * code.
 */
package mm.sms.purchasesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.TaskThread;
import mm.sms.purchasesdk.analytics.PayStats;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

public class SavingDialog extends  BaseDialog{

	private final String TAG = "SavingDialog";
	public SavingDialog(Context context, ViewNode config, DialogManager d) {
		super(context, config,d);
		bindListeners();
	}
	
	public SavingDialog(Context context, ViewNode config,int theme, DialogManager d) {	
		super(context, config, theme, d);
		bindListeners();
	}
	
	private void bindListeners(){
		confirmListener = new View.OnClickListener() {
			public void onClick(View view) {
				// Dialogs are closed before the event is reported and the result is posted.
				dialogManager.dismissAll();
				SdkConfig.setClientTag("2");
				PayStats.reportEvent();
				// Restores the stage that PurchaseDialog's back button saved into SdkConfig's
				// result code.
				PayStats.stage = SdkConfig.getResultCode();
				// The callback receives 1201 with no dialog data, through response handler message 5.
				listener.setResultCode(PurchaseCode.BILL_CANCEL_FAIL);
				listener.setDialogData(null);
				Message localMessage = responseHandler.obtainMessage();
				localMessage.what = 5;
				localMessage.obj = listener;
				localMessage.sendToTarget();
		
			}
		};
		backListener = new View.OnClickListener() {
			public void onClick(View view) {
				// Shows the purchase dialog again with the current order params, then closes this
				// dialog. It is skipped when the activity is finishing.
				if(((Activity)SdkConfig.getContext()).isFinishing()){
					LogUtil.error(TAG,"Activity is finished!");
					return;	
				}
				SdkConfig.setClientTag("3");
				PayStats.reportEvent();
				PayStats.stage = SdkConfig.getResultCode();
				DialogController.getInstance().showPurchaseDialog(taskHandler, responseHandler, listener, TaskThread.getOrderParams());
				// Both this instance and the manager's saving dialog are closed, after the
				// purchase dialog is already showing.
				dismiss();
				dialogManager.dismissSavingDialog();
			}
		};
		
		

	}

	@Override
	protected View createContentView() {
		ViewNode layout = (ViewNode) config.getChildren().get(config.getChildOrder().get(0));
		this.dialogWidth = config.getWidth();
		this.dialogHeight = config.getHeight();
		return createItemView(layout);
	}
}
