/*
 * Routes the SDK's dialog requests to one DialogManager. Each show method first stores on the
 * manager the handlers, OrderCallback and OrderParams the dialog will use, then opens the dialog.
 * The manager therefore always acts for the most recent call.
 */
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
public class DialogController {
	private DialogManager manager;
	private static DialogController instance = null;

	public static DialogController getInstance() {
		if(instance == null){
			instance = new DialogController();
		}
		return instance;
	}

	private DialogController(){
		// SdkConfig must already hold the host context when getInstance is first called: the
		// manager is built from that context once and is never replaced.
		manager = new DialogManager(SdkConfig.getContext());
	}

	public void showProgressDialog(OrderParams orderParams){
		// Each entry point does nothing while the activity is finishing, because a dialog cannot
		// be attached to a finishing window. The SdkConfig context must be an Activity here.
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}
		// Only the order is updated here. The progress dialog keeps the handlers and callback from
		// the last purchase, result or splash call.
		manager.setPurchaseInfo(orderParams);
		manager.showProgressDialog();
	}

	public void showPurchaseDialog(Handler taskHandler, Handler responseHandler, OrderCallback callback, OrderParams params){
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}

		manager.setTaskHandler(taskHandler);
		manager.setResponseHandler(responseHandler);
		manager.setListener(callback);
		manager.setPurchaseInfo(params);
		manager.showPurchaseDialog();
	}

	public void showResultDialog(int resultCode, OrderCallback callback, Handler taskHandler, Handler responseHandler, HashMap params){
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}
		// The progress dialog is closed first, so the result does not open on top of it.
		manager.dismissProgressDialog();
		// The result code is stored on the callback before the result dialog opens. ResultDialog's
		// buttons read it back from there.
		callback.setResultCode(resultCode);
		manager.setTaskHandler(taskHandler);
		manager.setResponseHandler(responseHandler);
		manager.setListener(callback);
		manager.showResultDialog(resultCode);
	}

	/**
	 * Unlike the show methods, the two dismiss calls skip the isFinishing check.
	 */
	public void dismissProgressDialog(){
		manager.dismissProgressDialog();
	}

	public void dismissAll(){
		manager.dismissAll();
	}

	public void showSplashDialog(Handler taskHandler, Handler responseHandler, OrderCallback callback) {
		if(((Activity)SdkConfig.getContext()).isFinishing()){
			return;
		}
		manager.setTaskHandler(taskHandler);
		manager.setResponseHandler(responseHandler);
		manager.setListener(callback);
		manager.showSplashDialog();
	}

}
