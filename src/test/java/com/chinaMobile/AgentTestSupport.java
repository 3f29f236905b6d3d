/*
 * Test helpers for MobileAgent. They start StatsServer once per JVM on port 80, reset the agent's
 * static session fields between tests and read back what the server recorded. Other helpers wait
 * on state the agent writes: preferences, a static flag or saved log files. The agent does its
 * work on background threads, so the tests must not read too early.
 */
package com.chinaMobile;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import mm.sms.purchasesdk.SdkTestSupport;
import statsserver.StatsServer;

/** Runs the replacement statistics server and reads back what it received. */
public class AgentTestSupport {
	static final String PARAMS = "{\"greeting\":\"hello\",\"send_policy\":\"1\"}";

	/** Starts the server on port 80 unless a test before this one did. */
	static void startServer() throws Exception {
		try {
			// A BindException means port 80 is already taken, which these tests take to mean the
			// server from an earlier test is running.
			new StatsServer(PARAMS).start(80);
		} catch (BindException alreadyRunning) {
			// started by an earlier test in this JVM
		}
	}

	/** MobileAgent keeps its session in statics; each test starts as a new process would. */
	static Activity freshAgent() throws Exception {
		startServer();
		// Reflection sets each static directly. CrashReporter's singleton is cleared so that its
		// once-only register runs again for the new activity.
		SdkTestSupport.setStatic(MobileAgent.class, "isInited", false);
		SdkTestSupport.setStatic(MobileAgent.class, "lastActivityName", "");
		SdkTestSupport.setStatic(MobileAgent.class, "lastActivityState", "");
		SdkTestSupport.setStatic(MobileAgent.class, "configSyncEnabled", true);
		SdkTestSupport.setStatic(MobileAgent.class, "isSendApp", false);
		SdkTestSupport.setStatic(CrashReporter.class, "instance", null);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The posts of one func that came with this app key, waiting up to 15 s for at least n. */
	static List<JSONObject> received(String appKey, String func, int n) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// Rereads the whole list on each pass, up to 150 times at 100 ms. out is cleared first so
		// that matches are not counted twice.
		for (int i = 0; i < 150 && out.size() < n; i++) {
			if (i > 0) Thread.sleep(100);
			HttpURLConnection c = (HttpURLConnection) new URL("http://stats.example/received").openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int k; (k = in.read(b)) > 0;) bytes.write(b, 0, k);
			in.close();
			JSONArray all = new JSONArray(bytes.toString("UTF-8"));
			out.clear();
			for (int j = 0; j < all.length(); j++) {
				JSONObject post = all.getJSONObject(j);
				// The trailing "&" keeps app key "K1" from also matching posts sent with "K12".
				if (post.getString("func").equals(func) && post.getString("query").contains("appkey=" + appKey + "&")) {
					out.add(post);
				}
			}
		}
		if (out.size() < n) throw new AssertionError("the server got " + out.size() + " " + func + " of " + appKey);
		return out;
	}

	/** Pauses and resumes the activity, which uploads what was saved. */
	static void pauseAndResume(Activity a) throws Exception {
		MobileAgent.onPause(a);
		// Waits up to about 2 s, 100 polls of 20 ms, for the pause to show up in the state
		// preferences, so that the resume does not come before it.
		for (int i = 0; i < 100 && !a.getSharedPreferences("MoblieAgent_state_" + a.getPackageName(), 0)
				.getString("activities", "").contains("onPause"); i++) {
			Thread.sleep(20);
		}
		MobileAgent.onResume(a);
	}

	/** The first upload of a session ends by saving the network status; wait for that. */
	static void awaitFirstUpload() throws Exception {
		java.lang.reflect.Field sent = MobileAgent.class.getDeclaredField("isSendApp");
		sent.setAccessible(true);
		// Polls for up to 15 s for isSendApp to turn true, then returns either way without
		// failing.
		for (int i = 0; i < 150 && !sent.getBoolean(null); i++) Thread.sleep(100);
	}

	/** Runs one agent call and waits until it has saved its log file. */
	static void saved(Context c, Runnable call) throws InterruptedException {
		android.content.SharedPreferences upload = c.getSharedPreferences("MoblieAgent_upload_" + c.getPackageName(), 0);
		long before = upload.getLong("uploadpopindex", 0);
		call.run();
		// A change in the upload index is taken to mean the log file was saved; after about 2 s
		// the helper returns anyway.
		for (int i = 0; i < 100 && upload.getLong("uploadpopindex", 0) == before; i++) Thread.sleep(20);
	}

	static boolean hasLogFiles(Context c, String prefix) {
		// Matches names in the app's private files directory by prefix.
		for (String name : c.fileList()) if (name.startsWith(prefix)) return true;
		return false;
	}
}
