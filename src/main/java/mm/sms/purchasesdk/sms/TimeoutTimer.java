/*
 * Counts down once a second on its own thread until the static finished flag is set or the count
 * reaches zero. At zero it marks SMSReceiver finished so late results are ignored, then sends the
 * Message with a timeout code chosen by SdkConfig.lockOwner. The flag is shared by every timer
 * instance.
 */
package mm.sms.purchasesdk.sms;

import android.os.Message;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.util.SdkConfig;
import mm.sms.purchasesdk.util.LogUtil;

public class TimeoutTimer extends Thread{
	private final String TAG = "Timer";
	private int remainingSeconds;
	private static Boolean finished = false;
	private Message message;
	
	public TimeoutTimer(int timeout, Message message) {
		this.remainingSeconds = timeout;
		this.message = message;
	}

	public static void setFinished(Boolean isFinished){
		TimeoutTimer.finished = isFinished;
	}
	@Override
	public void run() {
		super.run();
		while (!finished && remainingSeconds > 0) {
			SMSReceiver.receiverFinished = false;
			try {
				sleep(1000);
				remainingSeconds--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Only an exact zero reports, for example timeout 30 after 30 completed sleeps; an early
		// finish or a negative timeout sends nothing, and an interrupted sleep skips that
		// decrement.
		if (remainingSeconds == 0) {
			LogUtil.verbose(TAG, "send message failed,is timeout ");
			SMSReceiver.receiverFinished = true;
			message.arg1 = getTimeoutCode();
			message.sendToTarget();
		}
	}
  private int getTimeoutCode() {
		int returnCode = -1;
		switch (SdkConfig.lockOwner) {
			case 0:
				returnCode = PurchaseCode.INIT_TIMEOUT;
				break;
			case 2:
				returnCode = PurchaseCode.ORDER_OK_TIMEOUT;
				break;
		}
		return returnCode;
	}
}
