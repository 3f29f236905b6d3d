package mm.sms.purchasesdk.dialog;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

import mm.sms.purchasesdk.OrderCallback;
import mm.sms.purchasesdk.order.OrderParams;
import mm.sms.purchasesdk.util.SdkConfig;

/**
 * Process-wide singleton around one DialogManager, built from the SdkConfig context at the first
 * getInstance call. Creation is not synchronized.
 */
public class DialogManager2 {
	private DialogManager helper;
	private static DialogManager2 instance = null;

	public static DialogManager2 getInstance() {
		if(instance == null){
			instance = new DialogManager2();
		}
		return instance;
	}

	private DialogManager2(){
		helper = new DialogManager(SdkConfig.getContext());
	}

	public void showOrder(OrderParams orderParams){
		// Each entry point does nothing while the activity is finishing, because a dialog cannot
		// be attached to a finishing window. The SdkConfig context must be an Activity here.
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}
		helper.setPurchaseInfo(orderParams);
		helper.showPurchaseDialog();
	}

	public void showWithCallbacks(Handler uiHandler, Handler handler, OrderCallback callback, OrderParams params){
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}

		helper.setUiHandler(uiHandler);
		helper.setHandler(handler);
		helper.setListener(callback);
		helper.setPurchaseInfo(params);
		helper.showSendDialog();
	}

	public void showWithResult(int resultCode, OrderCallback callback, Handler uiHandler, Handler handler, HashMap params){
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}
		helper.dismissPurchaseDialog();
		// The result code is stored on the callback before the result dialog opens. ResultDialog's
		// buttons read it back from there.
		callback.setResultCode(resultCode);
		helper.setUiHandler(uiHandler);
		helper.setHandler(handler);
		helper.setListener(callback);
		helper.showResultDialog(resultCode);
	}

	public void refresh(){
		helper.dismissPurchaseDialog();
	}

	public void dismissDialog(){
		helper.dismissAll();
	}

	public void showWithHandlers(Handler uiHandler, Handler handler, OrderCallback callback) {
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}
		helper.setUiHandler(uiHandler);
		helper.setHandler(handler);
		helper.setListener(callback);
		helper.showLoadingDialog();
	}

}
