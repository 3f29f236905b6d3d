/*
 * Handles the sent-status broadcast for an SMS from SmsSender and reports the outcome through a
 * shared Message. A broadcast is dropped once the timeout thread has set receiverFinished, or when
 * its token extra differs from the one last stored by setSendToken. On RESULT_OK or a generic
 * failure it stops TimeoutTimer and sends resultMessage with a code picked from
 * SdkConfig.lockOwner. Other result codes are left for the timer to report. setResultMessage must
 * be called before such a broadcast arrives, since the handler writes into that Message.
 */
package mm.sms.purchasesdk.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.util.SdkConfig;
import mm.sms.purchasesdk.util.LogUtil;

public class SMSReceiver extends BroadcastReceiver {
	public static String sendAction = "aspire.iap.SMS_SEND_ACTIOIN";
	public static String deliveredAction = "aspire.iap.SMS_DELIVERED_ACTION";
	static final String SEND_TOKEN_EXTRA = "mm.sms.purchasesdk.sms.SEND_TOKEN";
	private static String sendToken;
	private final String TAG = "SMSReceiver";
	private static Message resultMessage;

	public static Boolean receiverFinished = false;

	public static void setResultMessage(Message message){
		SMSReceiver.resultMessage = message;
	}

	static synchronized void setSendToken(String token){
		SMSReceiver.sendToken = token;
	}

	/**
	 * Synchronized with setSendToken so the latest token is seen; it returns false until a token
	 * is stored, so a broadcast arriving before any send is ignored.
	 */
	private static synchronized boolean matchesSendToken(String token){
		return sendToken != null && sendToken.equals(token);
	}
	public void onReceive(Context context, Intent intent) {
		LogUtil.verbose(TAG, "is receiver finished："+receiverFinished);
		if(receiverFinished){
			return;
		}
		if (sendAction.equals(intent.getAction())) {
			try {
				if (!matchesSendToken(intent.getStringExtra(SEND_TOKEN_EXTRA))) {
					return;
				}
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					TimeoutTimer.setFinished(true);
					resultMessage.arg1 = getSentStatusCode();
					resultMessage.sendToTarget();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					TimeoutTimer.setFinished(true);
					resultMessage.arg1 = getErrorStatusCode();
					resultMessage.sendToTarget();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}
	/**
	 * A lockOwner of 0 gives INIT_OK and 2 gives ORDER_OK; any other value leaves -1.
	 * getErrorStatusCode maps the same way to INIT_SMS_ERR and BILL_SMS_ERR.
	 */
	private int getSentStatusCode() {
		int returnCode = -1;
		switch (SdkConfig.lockOwner) {
			case 0:
				returnCode = PurchaseCode.INIT_OK;
				break;
			case 2:
				returnCode = PurchaseCode.ORDER_OK;
				break;
		}

		return returnCode;
	}

	private int getErrorStatusCode() {
		int returnCode = -1;
		switch (SdkConfig.lockOwner) {
			case 0:
				returnCode = PurchaseCode.INIT_SMS_ERR;
				break;
			case 2:
				returnCode = PurchaseCode.BILL_SMS_ERR;
				break;
		}

		return returnCode;
	}
}
