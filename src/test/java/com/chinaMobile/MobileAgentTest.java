/*
 * Tests MobileAgent's statistics reporting under Robolectric: session act and sys logs, events,
 * crashes, online configuration and the feedback dialog. Each is checked through the posts that
 * received() returns for a key and a func. Every test starts from freshAgent() in setUp. Most
 * tests open a session first with session(), which waits for init's act and sys posts and the
 * first upload, so later checks start from a known point. Log files are named by a prefix plus the
 * upload index kept in shared preferences, and queued() relies on that to find a saved file and
 * spoil it.
 */
package com.chinaMobile;

import static com.chinaMobile.AgentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mm.sms.purchasesdk.SMSPurchase;
import mm.sms.purchasesdk.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MobileAgentTest {
	Activity a;

	@Before
	public void setUp() throws Exception {
		a = freshAgent();
	}

	/**
	 * Returns the key it was given so a test can use it in one line; the three waits must finish
	 * before any test step, or a test's own posts could be mixed with those of init.
	 */
	private String session(String key) throws Exception {
		MobileAgent.init(a, key, "ch01");
		received(key, "mmsdk:postactlog", 1);
		received(key, "mmsdk:postsyslog", 1);
		awaitFirstUpload();
		return key;
	}

	@Test
	public void sessionLogsAreUploadedAndTheirFilesRemoved() throws Exception {
		String key = session("session-key");
		// Polls up to 100 times, 50 ms apart, about five seconds in all, because the files may
		// still be there just after the posts arrive; the assert below fails only if they outlive
		// that wait.
		for (int i = 0; i < 100 && (hasLogFiles(a, "act") || hasLogFiles(a, "sys")); i++) Thread.sleep(50);
		assertFalse(hasLogFiles(a, "act") || hasLogFiles(a, "sys"));
		// The sys log carries the channel that session() passed to init, here ch01.
		JSONObject sys = received(key, "mmsdk:postsyslog", 1).get(0).getJSONObject("body");
		assertEquals("ch01", sys.getString("channel"));
		// a partly written sys log, a missing err log and a partly written evn log ahead of the pause's act log
		overwrite(queued("sys", () -> MobileAgent.pushSysLog(a)), "{\"pid\":1,");
		a.deleteFile(queued("err", () -> MobileAgent.recordErr(a, "lost")));
		overwrite(queued("evn", () -> MobileAgent.onEventP(a, "cut", "short")), "{\"sid\":");
		pauseAndResume(a);
		// The first act post came from session(), so a second one proves the upload went on past
		// the three spoiled files.
		List<JSONObject> acts = received(key, "mmsdk:postactlog", 2);
		// The onPause entry is logged under the class name of the plain Activity that the test
		// uses.
		assertTrue(acts.get(1).toString().contains("onPause|android.app.Activity"));
	}

	/** Runs a call that saves one log file and gives that file's name. */
	private String queued(String prefix, Runnable save) {
		// The index is read before save runs because the test takes that value as the file's
		// number: with uploadpopindex at 7, pushSysLog would save sys7. A call that saved no file,
		// or two, would give a wrong name.
		long index = MobileAgent.getUploadListSharePreferences(a).getLong("uploadpopindex", 0);
		save.run();
		return prefix + index;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so the old content is replaced rather than appended to.
	 */
	private void overwrite(String file, String text) throws Exception {
		java.io.FileOutputStream out = a.openFileOutput(file, 0);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void eventsAreSavedAndUploadedAndRealTimeOnesSentAtOnce() throws Exception {
		String key = session("event-key");
		// one at a time, as a user makes them: each is saved to its own log file
		saved(a, () -> MobileAgent.onEvent(a, "e1"));
		saved(a, () -> MobileAgent.onEvent(a, "e2", "l2"));
		saved(a, () -> MobileAgent.onEvent(a, "e3", "l3", 2));
		saved(a, () -> MobileAgent.onEvent(a, "e4", 3));
		// An empty id and a null context get no saved() wrapper because they are expected to save
		// nothing; e5 is checked below to be missing from the upload.
		MobileAgent.onEvent(a, "");
		MobileAgent.onEvent(null, "e5");
		pauseAndResume(a);
		StringBuilder uploaded = new StringBuilder();
		// Up to 50 rounds of 100 ms; each round rebuilds the text from all event posts so far,
		// since e4 may arrive in a later post than e1.
		for (int i = 0; i < 50 && !uploaded.toString().contains("e4|e4"); i++) {
			Thread.sleep(100);
			uploaded.setLength(0);
			for (JSONObject post : received(key, "mmsdk:posteventlog", 1)) uploaded.append(post.getJSONObject("body").getString("logJsonAry"));
		}
		// A missing label shows as the id, as for e1 and e4; the third field is 1 for all four, so
		// the 2 and 3 passed for e3 and e4 do not show there.
		for (String event : new String[] { "e1|e1|1|", "e2|l2|1|", "e3|l3|1|", "e4|e4|1|" }) {
			assertTrue(uploaded.toString(), uploaded.toString().contains(event));
		}
		assertFalse(uploaded.toString().contains("e5"));
		// No pause follows these two calls, so the loop below passes only if both events are
		// posted without one.
		MobileAgent.onEventRT(a, "rt-event", "label");
		MobileAgent.listenUser(a, "u1", MobileAgent.USER_STATUS_LOGIN);
		String sent = "";
		// Polls up to 50 times with no sleep; both the rt-event entry and the userID entry have to
		// appear.
		for (int i = 0; i < 50 && !(sent.contains("rt-event|") && sent.contains("userID|")); i++) {
			sent = received(key, "mmsdk:posteventlog", 1).toString();
		}
		assertTrue(sent.contains("rt-event|"));
		// The id and status are joined by @@, which is URL-encoded as %40%40.
		assertTrue(sent.contains("userID|u1%40%40login"));
	}

	@Test
	public void theSdksOwnReportsArriveDuringInit() throws Exception {
		// SMSPurchase keeps its state in statics, so it is reset before it is used under
		// MobileAgent's tests.
		SdkTestSupport.resetSdk();
		SMSPurchase.getInstance().setAppInfo("300000000077", "APPKEY77");
		SdkTestSupport.Recorder r = new SdkTestSupport.Recorder();
		SMSPurchase.getInstance().smsInit(SdkTestSupport.activityWithSim(SdkTestSupport.CMCC_IMSI), r);
		assertEquals(1000, r.nextInit());
		// The SDK's init report is posted under the app id given to setAppInfo, not under a key
		// that session() used.
		assertTrue(received("300000000077", "mmsdk:posteventlog", 1).toString().contains("_pay_init|"));
	}

	@Test
	public void uncaughtExceptionIsStoredUploadedAndHandedOn() throws Exception {
		// Gets what reaches the handler that was in place before listenCrash, so the test can
		// check that the crash is passed on to it.
		final BlockingQueue<Throwable> before = new LinkedBlockingQueue<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				before.add(e);
			}
		});
		try {
			String key = session("crash-key");
			MobileAgent.listenCrash(a);
			Thread crashing = new Thread() {
				public void run() {
					throw new IllegalStateException("boom in worker");
				}
			};
			crashing.start();
			crashing.join();
			// Waits up to five seconds; if nothing was passed on, poll gives null and getMessage
			// throws.
			assertEquals("boom in worker", before.poll(5, TimeUnit.SECONDS).getMessage());
			// The err log is uploaded on the pause, and its text is URL-encoded in the post, which
			// is why the expected text goes through URLEncoder.
			pauseAndResume(a);
			String err = received(key, "mmsdk:posterrlog", 1).get(0).toString();
			assertTrue(err.contains(URLEncoder.encode("java.lang.IllegalStateException: boom in worker", "UTF-8")));
		} finally {
			// The default handler is JVM-wide, so it is restored even when an assert fails.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void onlineConfigIsStoredReadBackAndHandedToTheListener() throws Exception {
		final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<JSONObject>();
		MobileAgent.init(a, "config-key", "ch01");
		MobileAgent.setUpdateOnlineConfigListen(new MMOnlineConfigureListener() {
			public void onDataReceive(JSONObject params) {
				heard.add(params);
			}
		});
		// The listener may be called on another thread, hence the queue and the poll of up to 15
		// seconds.
		MobileAgent.updateOnlineConfig(a);
		assertEquals("hello", heard.poll(15, TimeUnit.SECONDS).getString("greeting"));
		assertEquals("hello", MobileAgent.getConfigParams(a, "greeting"));
		// A key that is not in the stored config reads back as the string "0", not null.
		assertEquals("0", MobileAgent.getConfigParams(a, "unknown"));
	}

	@Test
	public void feedbackDialogPostsItsFields() throws Exception {
		MobileAgent.init(a, "feedback-key", "ch01");
		MobileAgent.openFeedbackDialog(a);
		// The newest dialog is taken, so openFeedbackDialog must have shown it by the time it
		// returns.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		FeedbackDialog f = (FeedbackDialog) d;
		f.name.setText("Li Lei");
		f.email.setText("li@example.com");
		f.feedback.setText("works well");
		f.send.performClick();
		// The three fields arrive in the body of a postfeedback post, and sending also closes the
		// dialog, which the last assert checks.
		JSONObject body = received("feedback-key", "mmsdk:postfeedback", 1).get(0).getJSONObject("body");
		assertEquals("Li Lei", body.getString("name"));
		assertEquals("li@example.com", body.getString("email"));
		assertEquals("works well", body.getString("feedback"));
		assertFalse(d.isShowing());
	}
}
