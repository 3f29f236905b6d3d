/*
 * Gives every SDK test the same start and lets it act as a user would: resetSdk puts SMSPurchase's
 * static state back to that of a new process, activityWithSim makes an activity with a chosen SIM,
 * and Recorder, dialogWith and tap wait for the callbacks and dialogs the SDK produces on its own
 * thread. Every waiting loop idles the Robolectric main looper on each round, so work posted to it
 * runs while the test thread polls. Subclasses call resetSdk in their @Before and inherit
 * closeDialogs as @After; MobileAgentTest only uses the static helpers.
 */
package mm.sms.purchasesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mm.sms.purchasesdk.dialog.DialogController;
import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.TimeoutTimer;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

/** Shared helpers: a fresh SDK state per test, a recording listener, dialog lookups. */
public class SdkTestSupport {
	/**
	 * activityWithSim makes its first five digits, 46000, the SIM operator; tests pass
	 * 460011234567890 to get 46001 instead.
	 */
	public static final String CMCC_IMSI = "460001234567890";

	/** The SDK keeps its state in statics; each test starts as a new process would. */
	public static void resetSdk() throws Exception {
		// a timer of an earlier test still counting would answer into this one
		TimeoutTimer.setFinished(true);
		// Every TimeoutTimer thread still alive is joined after setFinished(true), so none still
		// runs when the new test starts.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof TimeoutTimer) t.join();
		}
		SMSReceiver.receiverFinished = false;
		// Clearing initialized through reflection makes the next smsInit count as a first one.
		setStatic(PurchaseInternal.class, "initialized", false);
		setStatic(DialogController.class, "instance", null);
		// Releases a lock that an earlier test may have left taken.
		SdkConfig.unlock();
		// Empty credentials leave no app info until a test calls setAppInfo; InitTest's 1101 case
		// relies on this.
		SdkConfig.setAppCredentials("", "");
		SdkConfig.setSkin(3);
		SdkConfig.setTestMode(false);
		DialogResources.init();
		LogUtil.logLevel = 1;
		// Removes mmiap.xml, so a test that needs one writes it after resetSdk.
		writeMmiap(null);
	}

	/** A dialog left showing on the SDK's response thread would outlive the test and break it. */
	@After
	public void closeDialogs() throws InterruptedException {
		// Goes through a copy, because the response thread may still add dialogs; each gets up to
		// two seconds, 100 rounds of 20 ms, to stop showing.
		for (Dialog d : shownDialogs()) {
			d.dismiss();
			for (int i = 0; i < 100 && d.isShowing(); i++) Thread.sleep(20);
		}
		// Runs the work the dismissals posted before the next test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works on private fields as well; a wrong name throws NoSuchFieldException.
	 */
	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** ResourceReader looks mmiap.xml up on the class path; null removes it. */
	public static void writeMmiap(String xml) throws Exception {
		// The folder holding robolectric.properties on the test class path; this needs that
		// resource to be a plain file, since toURI of a jar entry can't become a File.
		File dir = new File(SdkTestSupport.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
		File f = new File(dir, "mmiap.xml");
		if (xml == null) {
			f.delete();
			return;
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}

	public static Activity activityWithSim(String imsi) {
		// setup() takes the activity through create, start and resume, so dialogs can be shown on
		// it.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		// A null IMSI gives an empty operator instead of failing in substring.
		shadowOf(tm).setSimOperator(imsi == null ? "" : imsi.substring(0, 5));
		shadowOf(tm).setDeviceId("867530912345678");
		return a;
	}

	/** Records the listener's calls. */
	public static class Recorder implements OnSMSPurchaseListener {
		/**
		 * Filled by whatever thread the SDK calls back on; nextInit and nextBilling each take the
		 * oldest entry.
		 */
		public final BlockingQueue<Integer> init = new LinkedBlockingQueue<Integer>();
		public final BlockingQueue<Object[]> billing = new LinkedBlockingQueue<Object[]>();

		public void onInitFinish(int code) {
			init.add(code);
		}

		/**
		 * Code and info are kept as a pair; info may be null, as after a cancel.
		 */
		public void onBillingFinish(int code, HashMap info) {
			billing.add(new Object[] { code, info });
		}

		public int nextInit() throws InterruptedException {
			Integer code = poll(init);
			if (code == null) throw new AssertionError("no onInitFinish");
			return code;
		}

		public Object[] nextBilling() throws InterruptedException {
			Object[] r = poll(billing);
			if (r == null) throw new AssertionError("no onBillingFinish");
			return r;
		}
	}

	/**
	 * Up to 100 rounds of idling the main looper and then waiting 100 ms, about ten seconds; null
	 * on timeout, which the Recorder turns into an AssertionError.
	 */
	static <T> T poll(BlockingQueue<T> q) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = q.poll(100, TimeUnit.MILLISECONDS);
			if (t != null) return t;
		}
		return null;
	}

	/** A copy: the SDK's response thread shows its dialogs, and so adds to the list, while a test reads it. */
	static List<Dialog> shownDialogs() {
		return new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
	}

	/** Waits for a showing dialog with a text that starts with the given one. */
	public static Dialog dialogWith(String text) throws InterruptedException {
		// Idles before each look so dialogs posted to the main looper get shown; dismissed dialogs
		// stay in the shown list, hence the isShowing check. A prefix match lets a caller give
		// only the start of a longer text.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog d : shownDialogs()) {
				if (!d.isShowing()) continue;
				for (String t : texts(d)) if (t.startsWith(text)) return d;
			}
			Thread.sleep(100);
		}
		// The failure message lists each dialog's showing state and texts plus the last toast,
		// which tells a refused request apart from a missing dialog.
		StringBuilder seen = new StringBuilder();
		for (Dialog d : shownDialogs()) seen.append(d.isShowing()).append(texts(d));
		throw new AssertionError("no dialog shows " + text + "; seen " + seen + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	public static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Depth-first; buttons are TextViews too, so their labels appear in the list.
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Taps the button with that text, as a user would, and waits for the dialog to close. */
	public static void tap(Dialog d, String label) throws InterruptedException {
		// Needs an exact match of the whole label, unlike dialogWith's prefix match.
		View b = find(d.getWindow().getDecorView(), label);
		if (b == null) throw new AssertionError("no button " + label + " in " + texts(d));
		b.performClick();
		// A tap that leaves the dialog open does not fail here; the wait just runs out after about
		// two seconds.
		for (int i = 0; i < 100 && d.isShowing(); i++) Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		}
		return null;
	}
}
