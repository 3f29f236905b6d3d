/*
 * Sends one text to SdkConfig's destination address and arms a TimeoutTimer that answers through
 * rspMsg if no sent result arrives in time. SMSReceiver checks the result against a random token
 * stored here before sending. checkConfigFile reports INIT_OK when the data file exists and
 * INIT_NO_ACTIVE otherwise.
 */
package mm.sms.purchasesdk.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import java.io.File;
import java.security.SecureRandom;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.util.SdkConfig;
import mm.sms.purchasesdk.util.LogUtil;

public class SmsSender {
	private String TAG = "SMSManager";
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

	public void sendMessage(String message, Message rspMsg) {
		String destAddress = SdkConfig.getDestAddress();
		LogUtil.verbose(TAG, "send message address:" + destAddress );
		LogUtil.verbose(TAG, "send message:" + message );
		SmsManager smsm = SmsManager.getDefault();
		try {
			
			String packageName = SdkConfig.getContext().getPackageName();
			// Two random longs in hex, each 1 to 16 characters because leading zeros are dropped;
			// the token is stored before sending so the receiver can match it.
			String token = Long.toHexString(TOKEN_RANDOM.nextLong())
					+ Long.toHexString(TOKEN_RANDOM.nextLong());
			SMSReceiver.setSendToken(token);
			Intent sent = new Intent(SMSReceiver.sendAction);
			sent.setPackage(packageName);
			sent.putExtra(SMSReceiver.SEND_TOKEN_EXTRA, token);
			Intent delivered = new Intent(SMSReceiver.deliveredAction);
			delivered.setPackage(packageName);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
			// request code 0, so the newest token is the one delivered.
			PendingIntent sentPending = PendingIntent.getBroadcast(SdkConfig
					.getContext().getApplicationContext(), 0, sent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent deliveredPending = PendingIntent.getBroadcast(
					SdkConfig.getContext().getApplicationContext(), 0,
					delivered, 0);
			smsm.sendTextMessage(destAddress, null, message, sentPending,
					deliveredPending);

			TimeoutTimer timer = new TimeoutTimer(SdkConfig.getTimeout(),rspMsg);
			// The static flag may still be true from an earlier send, which would end the new
			// timer's loop at once, so it is cleared before start.
			TimeoutTimer.setFinished(false);
			timer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int checkConfigFile(){
		int statuscode = PurchaseCode.INIT_OK;
		String configPath = SdkConfig.getDataFilePath();
		File config = new File(configPath);
		if (config.exists()){
			statuscode = PurchaseCode.INIT_OK;
		}else{
			statuscode = PurchaseCode.INIT_NO_ACTIVE;
		}
		
		return statuscode;
	}
}
