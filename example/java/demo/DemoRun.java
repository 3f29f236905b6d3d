/*
 * Drives DemoActivity end to end under Robolectric's runner. It gives the device a SIM whose
 * operator code is in DeviceCheck's list and builds the activity. It then walks through a
 * confirmed purchase, a cancelled purchase and a feedback post. The helpers find views by their
 * text, idle the main looper and poll the status view, because the SDK works on other threads and
 * reports back later. At the end it prints the status text and the posts the statistics server at
 * stats.example recorded.
 */
package demo;

import static mm.sms.purchasesdk.SdkTestSupport.dialogWith;
import static mm.sms.purchasesdk.SdkTestSupport.tap;
import static mm.sms.purchasesdk.SdkTestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Runs DemoActivity under Robolectric, the host here, and taps through it as a user would,
 * printing the SIM, the listener's codes, each dialog the SDK shows and the SMS the radio got.
 * Run: mvn -B -q test -Dtest=DemoRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class DemoRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber id starts with the same operator code passed to setSimOperator, so either
		// of DeviceCheck.isSupported's tests would pass.
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setDeviceId("867530912345678");
		System.out.println("[demo] SIM: China Mobile, operator 46000, IMSI 460001234567890");

		ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
		DemoActivity activity = controller.get();
		print("splash", dialogWith("中国移动话费支付"));
		// Blocks until onInitFinish has written its line, so the first click does not come before
		// initialisation has reported.
		waitForStatus(activity, "初始化结果");

		System.out.println("[demo] the user buys, with user data");
		click(activity, "购买道具（附用户数据）");
		Dialog purchase = print("purchase", dialogWith("确认支付"));
		tap(purchase, "确认支付");
		print("progress", dialogWith("正在发送"));
		ShadowSmsManager.TextSmsParams sms = null;
		// Polls up to 100 times at 50 ms, about 5 s, for the SMS the SDK sends on its own thread.
		// The message is read back from Robolectric's SmsManager shadow.
		for (int i = 0; i < 100 && sms == null; i++) {
			Thread.sleep(50);
			sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		}
		System.out.println("[demo] SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
		System.out.println("[demo] the radio stand-in reports nothing; the SDK waits for its timeout");
		Dialog result = null;
		// Each AssertionError from dialogWith is treated as "no such dialog yet" and the lookup is
		// tried again, at most 5 times.
		for (int i = 0; i < 5 && result == null; i++) {
			try {
				result = dialogWith("支付");
			} catch (AssertionError notYet) {
			}
		}
		tap(print("result", result), "确定");
		waitForStatus(activity, "支付结果");

		System.out.println("[demo] the user buys again, then cancels");
		click(activity, "购买道具");
		tap(print("purchase", dialogWith("确认支付")), "返回");
		tap(print("saving", dialogWith("取消支付")), "确定取消");
		// Waits for a billing line carrying code 1201, the code this cancel flow is expected to
		// end with.
		waitForStatus(activity, "支付结果：1201");

		System.out.println("[demo] the user sends feedback");
		click(activity, "意见反馈");
		Dialog feedback = ShadowDialog.getLatestDialog();
		// views walks the tree breadth first, so the values land in the dialog's EditText fields
		// in the order FeedbackDialog added them: name, e-mail, feedback.
		String[] values = { "Li Lei", "li@example.com", "很好用" };
		int field = 0;
		for (View v : views(feedback.getWindow().getDecorView())) {
			if (v instanceof EditText) ((EditText) v).setText(values[field++]);
		}
		tap(feedback, "发送");
		// The pause and resume go through MobileAgent.onPause and onResume. The sleep gives the
		// resulting upload time to reach the server.
		controller.pause().resume();
		Thread.sleep(3000);

		System.out.println("[demo] what the listener saw:\n" + activity.status.getText());
		System.out.println("[demo] what the replacement statistics server received:");
		try {
			InputStream in = new URL("http://stats.example/received").openStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int k; (k = in.read(b)) > 0;) bytes.write(b, 0, k);
			// The server's reply is one list of posts. Splitting just before each `, {"func"`
			// prints one post per line, each cut to 240 characters.
			for (String post : bytes.toString("UTF-8").split(", (?=\\{\"func\")")) {
				System.out.println("  " + (post.length() > 240 ? post.substring(0, 240) + "..." : post));
			}
		} catch (IOException e) {
			System.out.println("  nothing: it is not running (" + e + "); start it as the README says");
		}
		controller.pause().stop().destroy();
	}

	private static Dialog print(String name, Dialog d) {
		System.out.println("[demo] " + name + " dialog: " + texts(d));
		return d;
	}

	/**
	 * Buttons are TextViews, so every view whose text equals the label is clicked. Matching by
	 * equality, not by contains, keeps the short buy label from also hitting the longer user-data
	 * label. Idling the looper afterwards runs the work the click posted.
	 */
	private static void click(DemoActivity activity, String label) {
		for (View v : views(activity.getWindow().getDecorView())) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) v.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each time so that
	 * runOnUiThread appends can land. It returns without failing if the text never appears.
	 */
	private static void waitForStatus(DemoActivity activity, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.status.getText().toString().contains(text); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Breadth-first walk with out doubling as the queue. Each ViewGroup's children are appended
	 * when the index reaches it, so the list ends up holding the root and every descendant.
	 */
	private static java.util.List<View> views(View root) {
		java.util.List<View> out = new java.util.ArrayList<View>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) out.get(i);
				for (int j = 0; j < g.getChildCount(); j++) out.add(g.getChildAt(j));
			}
		}
		return out;
	}
}
