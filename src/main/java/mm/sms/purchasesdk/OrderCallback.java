/*
 * Finishes one init or order request by wrapping the app's listener together with the task and
 * response handlers. showDialog stores the data map, asks DialogController for a result dialog and
 * records the code as the last status. onBillingFinish closes every dialog, re-enables confirm,
 * releases the SdkConfig lock, resets dialog resources, marks the timeout timer finished and then
 * passes the result code and map to the listener. onInitFinish does the unlock and reset before
 * calling the listener's init method.
 */
package mm.sms.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.sms.purchasesdk.dialog.DialogController;
import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.util.SdkConfig;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.sms.TimeoutTimer;

public class OrderCallback{
	private int resultCode = 0;
	/**
	 * Stays null until setDialogData or showDialog supplies a map, and onBillingFinish passes it
	 * to the listener as it is, null included.
	 */
	private HashMap dialogData = null;
	
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setDialogData(HashMap data) {
		dialogData = data;
	}

	private OnSMSPurchaseListener listener;
	private Handler taskHandler;
	private Handler responseHandler;

	public OrderCallback(OnSMSPurchaseListener listener, Handler taskHandler, Handler responseHandler) {
		this.listener = listener;
		this.taskHandler = taskHandler;
		this.responseHandler = responseHandler;
	}

	public void showDialog(int code,HashMap data) {
		LogUtil.error("onDialogShow", "code="+code);
		dialogData = data;
		DialogController.getInstance().showResultDialog(code, this, taskHandler,responseHandler,data);
		SdkConfig.setLastStatus(code);
	}

	public void onBillingFinish() {
		LogUtil.error("onBillingfinish","code="+resultCode+"."+PurchaseCode.getReason(resultCode));
		DialogController.getInstance().dismissAll();

		SdkConfig.setConfirmEnabled(true);
		SdkConfig.unlock();
		DialogResources.init();
		
		// 设置最后一次返回码
		SdkConfig.setLastStatus(resultCode);
		TimeoutTimer.setFinished(true);
		listener.onBillingFinish(resultCode, dialogData);
	}

	public void onInitFinish(int code) {
		LogUtil.error("onInitFinish","code="+code+"."+PurchaseCode.getReason(code));
		SdkConfig.unlock();
		DialogResources.init();
		
		SdkConfig.setLastStatus(resultCode);
		listener.onInitFinish(code);
	}
}
