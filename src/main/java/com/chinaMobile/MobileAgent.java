/*
 * Records app usage (activity resume/pause sessions, custom and real-time events, user identity,
 * crashes and one-off device info), stores it locally, and uploads it as JSON to a stats server.
 * The public entry points do no work themselves: they start an AgentTask, and the work runs in
 * pageAct, onEventP, strategy, uploadList and requestParams. Session state lives in the "state"
 * preferences and buffered events in the "event" preferences. saveLog turns each batch into a
 * private file whose name is a type prefix plus a counter, and appends that name to a queue in the
 * "upload" preferences. uploadList drains that queue oldest first, choosing a sender by prefix and
 * stopping at the first send that returns false. Static fields carry the shared state: session id,
 * last activity seen, and the send policy loaded from server config.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAgent {
	public static final String SDK_VERSION = "3.1.1";
	public static final String USER_STATUS_START = "start";
	public static final String USER_STATUS_ACTIVATE = "activate";
	public static final String USER_STATUS_LOGIN = "login";
	public static final String USER_STATUS_REGIST = "regist";
	public static final String USER_STATUS_CUSTOM = "custom";
	/**
	 * Shared scratch object that several builders reassign. Its contents only matter between
	 * creation and toString() within the same method.
	 */
	private static JSONObject logPayload;

	/**
	 * When true, every onResume call registers CrashReporter. setAutoListenCrash changes it.
	 */
	private static boolean autoListenCrash = true;
	private static boolean updateOnlyWifi = false;
	/**
	 * syncParams copies the server config into updateOnlyWifi, updateDelay and sendPolicy only
	 * while this is true. strategy clears it at its end and the shown code never sets it back, so
	 * the config is read from preferences once per process.
	 */
	private static boolean configSyncEnabled = true;
	/**
	 * Send policy. 1 uploads on every resume and flushes events at once. 2 uploads only when a new
	 * session starts, after uploadList sleeps updateDelay. 3 uploads only while isOnce(context, 3)
	 * holds for today.
	 */
	private static int sendPolicy = 1;
	/**
	 * Delay in milliseconds, derived from the "updatedelay" config value in seconds: "5" becomes
	 * 5000.
	 */
	private static int updateDelay = 0;
	private static MMOnlineConfigureListener onlineConfigListener;
	/**
	 * Class name and state of the last context passed to getActivityStateStr. onResumeP and
	 * onPauseP use them to drop a repeated resume or pause for the same class.
	 */
	private static String lastActivityName = "";
	private static String lastActivityState = "";
	/**
	 * Time of the last recorded resume. getActivityStateStr measures a pause's duration from it.
	 */
	private static long resumeTime = 0L;

	/**
	 * Set only by createSession, and empty until the first new session in this process. It is the
	 * "sid" in real-time events, error records and the network status line.
	 */
	private static String sessionId = "";

	/**
	 * Guards every read-modify-write of the "uploadList" queue string.
	 */
	private static Object uploadLock = new Object();
	private static boolean isInited = false;
	/**
	 * Becomes true after the first uploadList run, so network status is measured and reported only
	 * once per process.
	 */
	private static boolean isSendApp = false;

	/**
	 * Reads app key and channel through DeviceInfo and delegates to the private overload, which
	 * validates them.
	 */
	public static void onResume(Context context) {
		onResume(context, DeviceInfo.getAppKey(context), DeviceInfo.getChannel(context));
	}

	/**
	 * Single synchronized dispatcher for page transitions: a non-null name records a resume, null
	 * records a pause.
	 */
	protected static synchronized void pageAct(Context context, String name, String cls) {
		if (name != null) {
			onResumeP(context, name, cls);
		} else {
			onPauseP(context);
		}
	}

	private static void onResumeP(Context context, String name, String cls) {
		try {
			// A second resume for the same class with no pause in between is ignored. Otherwise
			// sessionPolicy updates or creates the session, and its result (true only for a new
			// session) drives strategy. Exceptions are printed and not propagated.
			if ((!"onResume".equals(lastActivityState))
					|| (!context.getClass().getName().equals(lastActivityName))) {
				strategy(context, sessionPolicy(context));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void onResume(Context context, String appKey, String channel) {
		try {
			// Crash registration happens before the null-context and app-key checks, so it runs
			// even when those checks reject the call.
			if (autoListenCrash) {
				CrashReporter.getInstance().register(context);
			}
			if (context == null) {
				Log.e("MobileAgent", "unexpected null context");
				return;
			}
			if ((appKey == null) || (appKey.length() == 0)) {
				Log.e("MobileAgent", "unexpected empty appkey");
				return;
			}
			// Code 9 carries the validated key and channel.
			AgentTask task = new AgentTask(context, 9, appKey, channel);
			task.start();
		} catch (Exception e) {
			Log.e("MobileAgent", "Exception occurred in Mobclick.onResume(). ");
			e.printStackTrace();
		}
	}

	private static void onPauseP(Context context) {
		// A second pause for the same class is ignored. Otherwise endTime is stamped, which
		// isSessionTimeOut later measures from, and a pause line with its duration is appended to
		// "activities".
		if (("onPause".equals(lastActivityState))
				&& (context.getClass().getName().equals(lastActivityName))) {
			return;
		}
		SharedPreferences stateSp = getStateSharedPreferences(context);
		String as = stateSp.getString("activities", null);
		SharedPreferences.Editor editor = stateSp.edit();
		editor.putLong("endTime", System.currentTimeMillis());
		editor.putString("activities", getActivityStateStr(context, "onPause", as));
		editor.commit();
	}

	public static void onPause(Context context) {
		// Unlike onResume, nothing is validated before the task starts.
		AgentTask task = new AgentTask(context, 10);
		task.start();
	}

	public static void onEvent(Context context, String eid) {
		// The event id doubles as the label, with a count of 1.
		onEvent(context, eid, eid, 1);
	}

	public static void onEvent(Context context, String eid, String label) {
		onEvent(context, eid, label, 1);
	}

	public static void onEvent(Context context, String eid, String label, int val) {
		if (context == null) {
			Log.e("MobileAgent", "onEvent context is null");
			return;
		}

		if ((eid == null) || (eid.equals(""))) {
			Log.e("MobileAgent", "onEvent eventId is null or empty ");
			return;
		}

		// A missing or empty label drops the event silently, with no log line.
		if ((label == null) || (label.equals(""))) {
			return;
		}

		// val only gates the event. Any positive value records the same single entry: onEvent(ctx,
		// "buy", 5) stores what val 1 would, while val 0 records nothing.
		if (val > 0) {
			AgentTask task = new AgentTask(context, 11, eid, label);
			task.start();
		}
	}

	protected static void onEventP(Context context, String eid, String label) {
		// "userID" events, which come from listenUser, skip the buffer. They are built as a single
		// line with flag 0 and handed straight to an AgentTask as a JSON string holding the
		// session id and that line.
		if (eid.equals("userID")) {
			StringBuffer logSb = new StringBuffer();
			try {
				logSb.append(URLEncoder.encode(eid, "UTF-8"));
				logSb.append("|");
				logSb.append(URLEncoder.encode(label, "UTF-8"));
				logSb.append("|");
				logSb.append(0);
				logSb.append("|");
				logSb.append(System.currentTimeMillis());
				logSb.append("\n");

				logPayload = new JSONObject();
				logPayload.put("sid", sessionId);
				logPayload.put("logJsonAry", logSb.toString());
				AgentTask task = new AgentTask(context, logPayload.toString());
				task.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Ordinary events are sanitized and URL-encoded, then appended to the "eventlogs"
			// buffer as eid|label|1|timestamp followed by a newline. An encoding failure drops the
			// event before anything is stored.
			eid = DeviceInfo.sanitize(eid);
			label = DeviceInfo.sanitize(label);

			SharedPreferences sp = getEventSharedPreferences(context);
			StringBuffer logSb = new StringBuffer();
			logSb.append(sp.getString("eventlogs", ""));
			try {
				logSb.append(URLEncoder.encode(eid, "UTF-8"));
				logSb.append("|");
				logSb.append(URLEncoder.encode(label, "UTF-8"));
			} catch (UnsupportedEncodingException e){
				return;
			}
			logSb.append("|");
			logSb.append(1);
			logSb.append("|");
			logSb.append(System.currentTimeMillis());
			logSb.append("\n");

			sp.edit().putString("eventlogs", logSb.toString()).commit();

			// The buffer is flushed when policy is 1 or it exceeds 10000 bytes. getLastEventData
			// moves it into an "evn" file and clears it only if the file was saved.
			if ((sendPolicy == 1)
					|| (logSb.toString().getBytes().length > 10000)) {
				getLastEventData(context, null);
			}
		}
	}

	/**
	 * Same buffer and flush rule as custom events, but with flag 0 and no sanitizing. Used for the
	 * internal "#applist" and "#netStatus" entries.
	 */
	private static void onEventSys(Context context, String eid, String label) {
		SharedPreferences sp = getEventSharedPreferences(context);
		StringBuffer logSb = new StringBuffer();
		logSb.append(sp.getString("eventlogs", ""));
		try {
			logSb.append(URLEncoder.encode(eid, "UTF-8"));
			logSb.append("|");
			logSb.append(URLEncoder.encode(label, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return;
		}
		logSb.append("|");
		logSb.append(0);
		logSb.append("|");
		logSb.append(System.currentTimeMillis());
		logSb.append("\n");

		sp.edit().putString("eventlogs", logSb.toString()).commit();

		if ((sendPolicy == 1)
				|| (logSb.toString().getBytes().length > 10000)) {
			getLastEventData(context, null);
		}
	}

	public static void onEvent(Context context, String eid, int val) {
		onEvent(context, eid, eid, val);
	}

	public static void onEventRT(Context context, String eid, String label) {
		// Builds a label of "@@"-separated device fields: channel, IMSI, manufacturer, model, OS
		// version, MAC, access point, width*height, then the caller's label. A field whose
		// encoding fails contributes nothing, but its separator stays.
		StringBuffer userInfoSb = new StringBuffer();
		try {
			userInfoSb.append(URLEncoder.encode(DeviceInfo.getChannel(context), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			userInfoSb.append("");
		}
		userInfoSb.append("@@");
		userInfoSb.append(DeviceInfo.getImsi(context));
		userInfoSb.append("@@");
		userInfoSb.append(DeviceInfo.sanitize(Build.MANUFACTURER));
		userInfoSb.append("@@");
		userInfoSb.append(DeviceInfo.sanitize(Build.MODEL));
		userInfoSb.append("@@");
		try {
			userInfoSb.append(URLEncoder.encode(DeviceInfo.getOsVersion(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			userInfoSb.append("");
		}
		userInfoSb.append("@@");
		userInfoSb.append(DeviceInfo.getMacAddress(context));

		userInfoSb.append("@@");
		userInfoSb.append(DeviceInfo.getAccessPoint(context));
		userInfoSb.append("@@");
		userInfoSb.append(DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context));
		userInfoSb.append("@@");
		try {
			userInfoSb.append(URLEncoder.encode(label, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			userInfoSb.append("");
		}

		StringBuffer eventLogSb = new StringBuffer();
		try {
			// The whole device string is URL-encoded again as the second field, so the line still
			// has four "|" fields. It is sent at once through an AgentTask and never buffered.
			eventLogSb.append(URLEncoder.encode(eid, "UTF-8"));
			eventLogSb.append("|");
			eventLogSb.append(URLEncoder.encode(userInfoSb.toString(), "UTF-8"));
			eventLogSb.append("|");
			eventLogSb.append(0);
			eventLogSb.append("|");
			eventLogSb.append(System.currentTimeMillis());
			eventLogSb.append("\n");

			logPayload = new JSONObject();
			logPayload.put("sid", sessionId);
			logPayload.put("logJsonAry", eventLogSb.toString());
			AgentTask task = new AgentTask(context, logPayload.toString());
			task.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * regist login custom
	 */
	public static void listenUser(Context context, String userid, String userStatus) {
		// Builds user@@status@@channel@@imsi@@model@@os@@mac@@accessPoint. A null or empty id
		// becomes "guest" and a null status becomes "other", so listenUser(ctx, null, "login")
		// starts with "guest@@login@@". The label is therefore never empty when it reaches
		// onEvent, which routes "userID" to the immediate path.
		StringBuffer userIDStr = new StringBuffer();
		if ((userid == null) || (userid.equals(""))) {
			userIDStr.append("guest");
		} else {
			userIDStr.append(userid);
		}
		userIDStr.append("@@");
		if (userStatus == null) {
			userIDStr.append("other");
		} else {
			userIDStr.append(userStatus);
		}
		userIDStr.append("@@");
		try {
			userIDStr.append(URLEncoder.encode(DeviceInfo.getChannel(context), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			userIDStr.append("");
		}
		userIDStr.append("@@");
		userIDStr.append(DeviceInfo.getImsi(context));
		userIDStr.append("@@");
		userIDStr.append(DeviceInfo.sanitize(Build.MODEL));
		userIDStr.append("@@");
		try {
			userIDStr.append(URLEncoder.encode(DeviceInfo.getOsVersion(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			userIDStr.append("");
		}
		userIDStr.append("@@");
		userIDStr.append(DeviceInfo.getMacAddress(context));

		userIDStr.append("@@");
		userIDStr.append(DeviceInfo.getAccessPoint(context));
		onEvent(context, "userID", userIDStr.toString());
	}

	public static void init(Context context, String key, String channel) {
		// Runs its body once per process. Key and channel go to the "MoblieAgent_sys_config"
		// preferences before onResume is called.
		if (!isInited) {
			SharedPreferences configSp = context.getSharedPreferences("MoblieAgent_sys_config", 0);
			configSp.edit().putString("MOBILE_APPKEY", key).commit();
			configSp.edit().putString("MOBILE_CHANNEL", channel).commit();
			onResume(context);
			// Only the part of the key from index 6 on is logged, and only for keys longer than 7
			// characters.
			if (key.length() > 7) {
				Log.i("MobileAgent", "init: " + key.substring(6));
			}
			isInited = true;
		}
	}

	public static void listenCrash(Context context) {
		CrashReporter.getInstance().register(context);
	}

	public static void setAutoListenCrash(Boolean s) {
		autoListenCrash = s;
	}

	private static boolean isSessionTimeOut(SharedPreferences sp) {
		// A missing endTime reads as -1, so the very first resume always counts as timed out and
		// starts a session. Example: a pause at t and a resume at t+20000 continue the session,
		// while a resume at t+31000 starts a new one.
		long time = sp.getLong("endTime", -1);
		long intervalTemp = 30000L;
		if (System.currentTimeMillis() - time > intervalTemp) {
			return true;
		}
		return false;
	}

	private static boolean sessionPolicy(Context context) {
		boolean isFirst = false;
		String appKey = DeviceInfo.getAppKey(context);
		SharedPreferences stateSp = getStateSharedPreferences(context);
		String sessionId = stateSp.getString("sessionId", null);

		if (isSessionTimeOut(stateSp)) {
			// Closing an old session: buffered events are flushed, and the old activity log is
			// saved with its traffic consumption, all before the clear. The clear keeps only the
			// two traffic counters, which createSession needs to compute the next deltas.
			if (sessionId != null) {
				getLastEventData(context, stateSp);
				getLastLaunchData(context, stateSp, true);
				SharedPreferences.Editor editor = stateSp.edit();
				Long tempRdBytes = stateSp.getLong("readFlowRev", 0L);
				Long tempTdBytes = stateSp.getLong("readFlowSnd", 0L);
				editor.clear();
				editor.putLong("readFlowRev", tempRdBytes.longValue());
				editor.putLong("readFlowSnd", tempTdBytes.longValue());
				editor.commit();
			}
			sessionId = createSession(context, appKey, stateSp);
			// The new session's first "onResume" line is saved right away with zero traffic.
			getLastLaunchData(context, stateSp, false);
			isFirst = true;

			// Type 1 uses the "sys" date keys. pushSysLog records the date only after a successful
			// save, so device info and the app list are collected at most once per day unless that
			// save fails.
			if ((isOnce(context, 1))) {
				pushSysLog(context);
				String appList = DeviceInfo.getAppList(context);
				onEventSys(context, "#applist", appList);
			}

		} else {
			// Continuing session: a resume line is appended and lastResumeTime is refreshed.
			String as = stateSp.getString("activities", null);
			SharedPreferences.Editor editor = stateSp.edit();
			editor.putString("activities", getActivityStateStr(context, "onResume", as));
			editor.putLong("lastResumeTime", System.currentTimeMillis());
			editor.commit();

			// The activity log is flushed when policy is 1 or the log read before this append
			// exceeds 10000 bytes. getLastLaunchData clears it after saving.
			if ((sendPolicy == 1)
					|| (as.getBytes().length > 10000)) {
				getLastLaunchData(context, stateSp, false);
			}

		}
		return isFirst;
	}

	private static String createSession(Context context, String appkey, SharedPreferences sp) {
		// Cleared first, so the new session's opening line records an empty previous class.
		lastActivityName = "";
		// 16 characters from offset 8 of the hash
		String sessionId = String.valueOf(DeviceInfo.hash(System.currentTimeMillis() + appkey
				+ DeviceInfo.getDeviceId(context) + DeviceInfo.getMacAddress(context) + new Random().nextInt(10)).toCharArray(),
				8, 16);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("appKey", appkey);
		editor.putString("sessionId", sessionId);
		editor.putLong("lastResumeTime", System.currentTimeMillis());
		editor.putString("activities", getActivityStateStr(context, "onResume", null));

		// Traffic use since the previous session start is the current counter minus the stored
		// one. Example: stored 1000 and current 5000 give consumeFlowRev 4000. On the first run
		// the stored value is 0, so the whole counter counts.
		Long tempRdBytes = sp.getLong("readFlowRev", 0L);
		long[] flow = DeviceInfo.getTrafficBytes(context);
		editor.putLong("readFlowRev", flow[0]);
		editor.putLong("consumeFlowRev", flow[0] - tempRdBytes);

		tempRdBytes = sp.getLong("readFlowSnd", 0L);
		editor.putLong("readFlowSnd", flow[1]);
		editor.putLong("consumeFlowSnd", flow[1] - tempRdBytes);
		editor.commit();

		MobileAgent.sessionId = sessionId;
		return sessionId;
	}

	/**
	 * Writes the current static sessionId back to the preferences with an empty activity log. It
	 * never generates a new id.
	 */
	private static String createSessionBody(Context context, String appkey, SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("appKey", appkey);
		editor.putString("sessionId", sessionId);
		editor.putLong("lastResumeTime", System.currentTimeMillis());
		editor.putString("activities", "");
		editor.commit();
		return sessionId;
	}

	private static String getActivityStateStr(Context context, String state, String as) {
		// Appends state|class|now|duration|previousClass. Duration is set only for a pause of the
		// same class that was last recorded. Example: a resume at 1000 and a pause at 61000 give
		// 60000. Anything over 6000000 ms is recorded as 300000.
		long now = System.currentTimeMillis();
		long avgTime = 0L;
		if (state.equals("onResume")) {
			resumeTime = now;
		} else if ((state.equals("onPause")) && (lastActivityName.equals(context.getClass().getName()))) {
			long activityTime = now - resumeTime;
			long IntervalTemp = 6000000L;
			if (activityTime > IntervalTemp) {
				avgTime = 300000L;
			} else {
				avgTime = activityTime;
			}
		}
		if (as == null) {
			as = "";
		}
		StringBuffer activityStateStr = new StringBuffer();
		activityStateStr.append(as);
		activityStateStr.append(state);
		activityStateStr.append("|");
		activityStateStr.append(context.getClass().getName());
		activityStateStr.append("|");
		activityStateStr.append(now);
		activityStateStr.append("|");
		activityStateStr.append(avgTime);
		activityStateStr.append("|");
		activityStateStr.append(lastActivityName);
		activityStateStr.append("\n");
		// Side effect: updates the last-seen name and state that the duplicate checks rely on, so
		// each transition must pass through here exactly once.
		lastActivityName = context.getClass().getName();
		lastActivityState = state;
		return activityStateStr.toString();
	}

	/**
	 * Each store is a separate preferences file suffixed with the package name: config, session
	 * state, event buffer and upload queue.
	 */
	private static SharedPreferences getConfigPreferences(Context context) {
		String pName = context.getPackageName();
		return context.getSharedPreferences("MoblieAgent_config_" + pName, 0);
	}

	private static SharedPreferences getStateSharedPreferences(Context context) {
		String pName = context.getPackageName();
		return context.getSharedPreferences("MoblieAgent_state_" + pName, 0);
	}

	protected static SharedPreferences getEventSharedPreferences(Context context) {
		String pName = context.getPackageName();
		return context.getSharedPreferences("MoblieAgent_event_" + pName, 0);
	}

	protected static SharedPreferences getUploadListSharePreferences(Context context) {
		String pName = context.getPackageName();
		return context.getSharedPreferences("MoblieAgent_upload_" + pName, 0);
	}

	/**
	 * Common header fields for action uploads. A JSONException is printed and the partly filled
	 * object is returned.
	 */
	protected static JSONObject createMessage(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("pid", 1);
			json.put("protocolVersion", "3.1.0");
			json.put("sdkVersion", SDK_VERSION);
			json.put("cid", DeviceInfo.getCid(context));
			json.put("appKey", DeviceInfo.getAppKey(context));
			json.put("packageName", context.getPackageName());
			json.put("versionCode", DeviceInfo.getVersionCode(context));
			json.put("versionName", DeviceInfo.getVersionName(context));
			json.put("sendTime", System.currentTimeMillis());
			json.put("deviceId", DeviceInfo.getDeviceId(context));
			json.put("channel", DeviceInfo.getChannel(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	protected static boolean sendActionMessage(Context context, String index) {
		// A missing or empty file reads as "". It is treated as sent and removed, so the queue can
		// move on.
		String payLoad = getLogStr(context, index);
		if (payLoad.equals("")) {
			recordDate(context, 3);
			deleteLog(context, index);
			return true;
		}

		String requestAction = "http://stats.example/mmsdk/mmsdk?func=mmsdk:postactlog";
		boolean success = false;
		JSONObject json = createMessage(context);
		try {
			JSONObject actJson = new JSONObject(payLoad);
			json.put("sid", actJson.get("sid"));
			json.put("mac", DeviceInfo.getMacAddress(context));
			try {
				json.put("deviceDetail", URLEncoder.encode(DeviceInfo.sanitize(Build.MODEL), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				json.put("deviceDetail", "");
			}
			try {
				json.put("manufacturer", URLEncoder.encode(DeviceInfo.sanitize(Build.MANUFACTURER), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				json.put("manufacturer", "");
			}
			try {
				json.put("phoneOs", URLEncoder.encode(DeviceInfo.getOsVersion(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				json.put("phoneOs", "");
			}
			json.put("accessPoint", DeviceInfo.getAccessPoint(context));
			json.put("deviceId", DeviceInfo.getDeviceId(context));
			json.put("cpuRatioMax", DeviceInfo.getCpuRatioMax());
			json.put("cpuRatioCur", DeviceInfo.getCpuRatioCur());
			json.put("menoryRatio", DeviceInfo.getMemoryRatio());
			// The stored payload is one JSON object. Wrapping it in brackets sends it as a
			// one-element array.
			json.put("logJsonAry", new JSONArray("[" + payLoad + "]"));

			int flag = HttpPostData(context, requestAction, json);
			if ((flag == 1) || (flag == 3)) {
				success = true;
			} else if (flag == 2) {
				success = false;
			}

		} catch (JSONException e) {
			success = true;
			e.printStackTrace();
		}

		if (success) {
			recordDate(context, 3);
			deleteLog(context, index);
			Log.i("MobileAgent", "act log sd");
		}
		return success;
	}

	protected static boolean sendEventMessage(Context context, String index, String data) {
		String payLoad;
		// A null data argument means a queued file. Non-null data is a real-time payload from an
		// AgentTask.
		if (data == null) {
			payLoad = getLogStr(context, index);
		} else {
			payLoad = data;
		}
		if (!payLoad.equals("")) {
			String requestAction = "http://stats.example/mmsdk/mmsdk?func=mmsdk:posteventlog";
			JSONObject json;
			try {
				// Unlike action uploads, the header fields are merged into the stored object
				// itself.
				json = new JSONObject(payLoad);
				String cid = DeviceInfo.getCid(context);
				json.put("pid", 1);
				json.put("protocolVersion", "3.1.0");
				json.put("sdkVersion", SDK_VERSION);
				json.put("cid", cid);
				json.put("appKey", DeviceInfo.getAppKey(context));
				json.put("packageName", context.getPackageName());
				json.put("versionCode", DeviceInfo.getVersionCode(context));
				json.put("versionName", DeviceInfo.getVersionName(context));
				json.put("sendTime", System.currentTimeMillis());
				json.put("mac", DeviceInfo.getMacAddress(context));
				try {
					json.put("deviceDetail", URLEncoder.encode(DeviceInfo.sanitize(Build.MODEL), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					json.put("deviceDetail", "");
				}
				try {
					json.put("manufacturer", URLEncoder.encode(DeviceInfo.sanitize(Build.MANUFACTURER), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					json.put("manufacturer", "");
				}
				try {
					json.put("phoneOs", URLEncoder.encode(DeviceInfo.getOsVersion(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					json.put("phoneOs", "");
				}
				json.put("accessPoint", DeviceInfo.getAccessPoint(context));
				json.put("deviceId", DeviceInfo.getDeviceId(context));
				try {
					json.put("channel", URLEncoder.encode(DeviceInfo.getChannel(context), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					json.put("channel", "");
				}
				int flag = HttpPostData(context, requestAction, json);
				// Only the file path deletes and reports success. With data supplied nothing is
				// deleted, and the method returns false unless the data fails to parse.
				if ((data == null) && ((flag == 1) || (flag == 3))) {
					recordDate(context, 3);
					deleteLog(context, index);
					Log.i("MobileAgent", "evn log sd");
					return true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (data == null) {
					deleteLog(context, index);
				}
				return true;
			}
			return false;
		} else {
			if (data == null) {
				recordDate(context, 3);
				deleteLog(context, index);
				return true;
			} else {
				return false;
			}
		}
	}

	protected static boolean sendSystemMessage(Context context, String index) {
		// A missing file reads as "", which JSONObject rejects. The catch below then deletes the
		// entry and returns true.
		String payLoad = getLogStr(context, index);
		String requestAction = "http://stats.example/mmsdk/mmsdk?func=mmsdk:postsyslog";
		JSONObject json;
		try {
			json = new JSONObject(payLoad);
			// Only flag 1 counts here. A response without a valid "resultcode" (flag 3) keeps the
			// file and stops the queue.
			if (HttpPostData(context, requestAction, json) == 1) {
				deleteLog(context, index);
				Log.i("MobileAgent", "send syslog success");
				return true;
			}
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			deleteLog(context, index);
			return true;
		}
	}

	protected static void pushSysLog(Context context) {
		// Collects one snapshot of device, display, carrier, locale and channel data. It is only
		// saved here as a "sys" file, and uploadList sends it later.
		JSONObject json = new JSONObject();
		try {
			json.put("pid", 1);
			json.put("protocolVersion", "3.1.0");
			json.put("sdkVersion", SDK_VERSION);
			json.put("cid", DeviceInfo.getCid(context));
			json.put("deviceId", DeviceInfo.getDeviceId(context));
			json.put("appKey", DeviceInfo.getAppKey(context));
			json.put("packageName", context.getPackageName());
			json.put("versionCode", DeviceInfo.getVersionCode(context));
			json.put("versionName", DeviceInfo.getVersionName(context));
			json.put("sendTime", System.currentTimeMillis());
			json.put("imsi", DeviceInfo.getImsi(context));
			json.put("mac", DeviceInfo.getMacAddress(context));
			json.put("deviceDetail", URLEncoder.encode(DeviceInfo.sanitize(Build.MODEL), "UTF-8"));
			json.put("manufacturer", URLEncoder.encode(DeviceInfo.sanitize(Build.MANUFACTURER), "UTF-8"));
			json.put("phoneOS", URLEncoder.encode(DeviceInfo.getOsVersion(), "UTF-8"));
			json.put("screenWidth", DeviceInfo.getScreenWidth(context));
			json.put("screenHeight", DeviceInfo.getScreenHeight(context));
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			json.put("screenDensity", dm.densityDpi);
			json.put("carrierName", URLEncoder.encode(DeviceInfo.getCarrierName(context), "UTF-8"));
			json.put("accessPoint", DeviceInfo.getAccessPoint(context));
			json.put("countryCode", Locale.getDefault().getCountry());
			json.put("languageCode", Locale.getDefault().getLanguage());
			json.put("channel", URLEncoder.encode(DeviceInfo.getChannel(context), "UTF-8"));

			// The date is recorded only if the file was written. Any encoding or JSON failure
			// above aborts the whole record, so a later session retries it the same day.
			if (!saveLog(context, json.toString(), 1)) {
				return;
			}
			recordDate(context, 1);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected static boolean sendErrorMessage(Context context, String index) {
		// Merges the header fields into the stored error object. Flags 1 and 3 delete the file,
		// and any other flag keeps it and stops the queue.
		String payLoad = getLogStr(context, index);
		String requestAction = "http://stats.example/mmsdk/mmsdk?func=mmsdk:posterrlog";
		int flag;
		JSONObject json;
		try {
			json = new JSONObject(payLoad);
			json.put("pid", 1);
			json.put("protocolVersion", "3.1.0");
			json.put("sdkVersion", SDK_VERSION);
			json.put("cid", DeviceInfo.getCid(context));
			json.put("deviceId", DeviceInfo.getDeviceId(context));
			json.put("appKey", DeviceInfo.getAppKey(context));
			json.put("packageName", context.getPackageName());
			json.put("versionCode", DeviceInfo.getVersionCode(context));
			json.put("versionName", DeviceInfo.getVersionName(context));
			json.put("sendTime", System.currentTimeMillis());

			flag = HttpPostData(context, requestAction, json);
		} catch (JSONException e) {
			e.printStackTrace();
			deleteLog(context, index);
			return true;
		}

		if ((flag == 1) || (flag == 3)) {
			recordDate(context, 3);
			deleteLog(context, index);
			return true;
		} else if (flag == 2) {
			return false;
		}
		return false;
	}

	protected static void sendFeedbackMessage(Context context, String name, String email, String feedback) {
		// FeedbackTask receives feedback, name and email in that order, which differs from this
		// method's parameter order.
		Thread thread = new Thread(new FeedbackTask(context, feedback, name, email));
		thread.start();
	}

	// Returns 1 on success, 2 on failure, 3 when the response is not valid JSON.
	static int HttpPostData(Context context, String urlPath, JSONObject json) {
		// Defaults to failure, so an exception caught by the generic handler also returns 2.
		int result = 2;
		HttpURLConnection conn = null;
		try {
			String appKey = DeviceInfo.getAppKey(context);
			String channel = URLEncoder.encode(DeviceInfo.getChannel(context), "UTF-8");

			StringBuilder urlRequest = new StringBuilder();
			// urlPath already carries a query, so appkey, the URL-encoded channel and code=105 are
			// appended with "&".
			urlRequest.append(urlPath).append("&appkey=").append(appKey).append("&channel=").append(channel)
					.append("&code=").append(105);
			URL url = new URL(urlRequest.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			// The body is DataEncoder's encoding of the JSON text, sent as an octet stream with an
			// explicit length.
			byte[] gzip = DataEncoder.getInstance().encode(json.toString());

			conn.setRequestProperty("Content-length", "" + gzip.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Charset", "UTF-8");
			OutputStream outStream = conn.getOutputStream();
			outStream.write(gzip);
			outStream.close();

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				StringBuffer sb = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				reader.close();
				String res = sb.toString();
				JSONObject jo = new JSONObject(res);
				// Its value is ignored. A missing or non-integer "resultcode" throws JSONException
				// and yields 3, as does a body that is not JSON.
				jo.getInt("resultcode");
				result = 1;
			} else {
				result = 2;
			}
		} catch (ClientProtocolException e) {
			result = 2;
		} catch (IOException e) {
			result = 2;
		} catch (JSONException e) {
			result = 3;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static boolean getLastLaunchData(Context context, SharedPreferences stateSp, boolean isAppend) {
		// Packages the session id and activity log from the given preferences into an "act" file.
		// isAppend adds the stored traffic consumption, and false sends zeros. The log is cleared
		// only after a successful save, and the result is always true.
		String sessionId = stateSp.getString("sessionId", null);
		String as = stateSp.getString("activities", null);
		logPayload = new JSONObject();
		try {
			logPayload.put("sid", sessionId);
			logPayload.put("logs", as);
			if (isAppend) {
				long consumeTemp = stateSp.getLong("consumeFlowRev", 0L);
				logPayload.put("flowConsumpRev", consumeTemp);
				long consumeTemp2 = stateSp.getLong("consumeFlowSnd", 0L);
				logPayload.put("flowConsumpSnd", consumeTemp2);
			} else {
				logPayload.put("flowConsumpRev", 0);
				logPayload.put("flowConsumpSnd", 0);
			}
			if (saveLog(context, logPayload.toString(), 3)) {
				stateSp.edit().putString("activities", "").commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	private static boolean pushActLog(Context context, String logs, String sessionId) {
		logPayload = new JSONObject();
		try {
			logPayload.put("sid", sessionId);
			logPayload.put("logs", logs);
			saveLog(context, logPayload.toString(), 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	private static boolean getLastEventData(Context context, SharedPreferences stateSp) {
		// The stateSp argument is not used: the session id is read from the state preferences
		// directly. Returns false when the buffer is empty, and true otherwise, even if the save
		// failed.
		SharedPreferences sp = getEventSharedPreferences(context);
		String eventlogs = sp.getString("eventlogs", "");
		if (!eventlogs.equals("")) {
			String sessionId = getStateSharedPreferences(context).getString("sessionId", null);
			logPayload = new JSONObject();
			try {
				logPayload.put("sid", sessionId);
				logPayload.put("logJsonAry", eventlogs);
				if (saveLog(context, logPayload.toString(), 2)) {
					sp.edit().putString("eventlogs", "").commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	public static void updateOnlineConfig(Context context) {
		// Code 8 starts the online config request.
		AgentTask task = new AgentTask(context, 8);
		task.start();
	}

	protected static void requestParams(Context context) {
		// A body-less POST to the parameter endpoint. Every key of the returned object is stored
		// as a string in the config preferences, and the listener is told only when at least one
		// key came back. Failures are printed and leave the stored config as it was.
		String url = "http://stats.example/mmsdk/mmsdk?func=mmsdk:getappparameter&appkey=" + DeviceInfo.getAppKey(context);
		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, NetworkUtils.getUserAgent());
			HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
			HttpProtocolParams.setHttpElementCharset(httpParameters, "utf-8");

			String proxyStr = NetworkUtils.getApnName(context);
			// When NetworkUtils reports the APN name "cmwap", the request goes through the fixed
			// proxy host on port 80.
			if (proxyStr.equals("cmwap")) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80, null);
				httpParameters.setParameter("http.route.default-proxy", proxy);
			}

			httpClient = new DefaultHttpClient(httpParameters);
			httpClient.setRedirectHandler(new ProxyRedirectHandler());
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			String strTemp = EntityUtils.toString(httpResponse.getEntity());
			JSONObject params = new JSONObject(strTemp);
			SharedPreferences.Editor editor = getConfigPreferences(context).edit();
			Iterator iterator = params.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = params.getString(key);
				editor.putString(key, value);
			}
			editor.commit();
			if ((params.length() > 0) && (onlineConfigListener != null)) {
				onlineConfigListener.onDataReceive(params);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Absent keys read as "0", which syncParams treats as off or unset.
	 */
	public static String getConfigParams(Context context, String key) {
		SharedPreferences sp = getConfigPreferences(context);
		return sp.getString(key, "0");
	}

	protected static void syncParams(Context context) {
		// Examples: "updateonlyonwifi" "1" enables the WiFi gate. "updatedelay" "5" becomes 5000
		// ms, and "0" keeps the previous delay. A "send_policy" of "0" or absent becomes 1.
		if (configSyncEnabled) {
			String updateOnlyWifiParam = getConfigParams(context, "updateonlyonwifi");
			if (updateOnlyWifiParam.equals("1")) {
				updateOnlyWifi = true;
			} else {
				updateOnlyWifi = false;
			}

			String updateDelayParam = getConfigParams(context, "updatedelay");
			if (!updateDelayParam.equals("0")) {
				updateDelay = (Integer.parseInt(updateDelayParam) * 1000);
			}

			String policyTemp = getConfigParams(context, "send_policy");
			sendPolicy = Integer.parseInt(policyTemp);
			if (sendPolicy == 0) {
				sendPolicy = 1;
			}
		}
	}

	protected static void strategy(Context context, boolean status) {
		syncParams(context);
		// With the WiFi gate on and no WiFi, nothing is started. A policy other than 1, 2 or 3
		// also starts nothing.
		if ((!updateOnlyWifi) || ((updateOnlyWifi) && (isWiFi(context)))) {
			switch (sendPolicy) {
			case 1:
				new AgentTask(context, 6).start();

				break;

			case 2:
				if (status) {
					new AgentTask(context, 6).start();
					configSyncEnabled = false;
				}
				break;

			case 3:
				// recordDate(context, 3) runs whenever an action, event or error file is sent, so
				// policy 3 keeps triggering until one send succeeds that day.
				if (isOnce(context, 3)) {
					new AgentTask(context, 6).start();
				}
				break;
			}
		}

		// Runs on every call, so the server config is applied only on the first strategy call of
		// the process.
		configSyncEnabled = false;
	}

	// type: 1 system, 2 event, 3 activity, 4 error log
	private static synchronized boolean saveLog(Context context, String message, int type) {
		String logIdTemp = null;
		if (type == 3) {
			logIdTemp = "act";
		} else if (type == 2) {
			logIdTemp = "evn";
		} else if (type == 4) {
			logIdTemp = "err";
		} else if (type == 1) {
			logIdTemp = "sys";
		} else {
			return false;
		}

		// The file name is the prefix plus the current shared counter: with counter 41 an event
		// batch goes to "evn41" and 42 is stored as the next index. An empty message or a failed
		// write returns false without touching the queue, so callers keep their buffers.
		if (!message.equals("")) {
			long indexTemp = getPopIndex(context);
			long indexLong = indexTemp + 1;
			String logIdStr = logIdTemp + indexTemp;
			try (FileOutputStream fos = context.openFileOutput(logIdStr, Context.MODE_PRIVATE)) {
				fos.write(message.getBytes());
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
			pushUploadFileName(context, logIdStr, indexLong);
		} else {
			return false;
		}
		return true;
	}

	private static synchronized String getLogStr(Context context, String index) {
		// Reads the whole file in chunks of up to 10000 bytes. A missing file gives "", and an
		// IOException returns whatever was read so far.
		String str = "";
		byte[] buffer = new byte[10000];
		try {
			FileInputStream in = context.openFileInput(index);
			int hasRead = 0;
			while ((hasRead = in.read(buffer)) != -1) {
				str = str + new String(buffer, 0, hasRead);
			}
			in.close();
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
		}
		return str;
	}

	private static void deleteLog(Context context, String index) {
		// Removes both the file and its queue entry. Every successful send path depends on this to
		// advance the queue.
		context.deleteFile(index);
		delPopUpload(context, index);
	}

	private static synchronized long getPopIndex(Context context) {
		// Next file counter. It starts at 0, and pushUploadFileName keeps it in 1..10000
		// afterwards.
		SharedPreferences sp = getUploadListSharePreferences(context);
		return sp.getLong("uploadpopindex", 0L);
	}

	private static String popUploadFileName(Context context) {
		// Peeks at the oldest queued name without removing it, and returns "" when the queue is
		// empty. Removal happens only through delPopUpload.
		String fileName = "";
		synchronized (uploadLock) {
			SharedPreferences sp = getUploadListSharePreferences(context);
			String uploadList = sp.getString("uploadList", "");
			if (!uploadList.equals("")) {
				fileName = uploadList.substring(0, uploadList.indexOf("|"));
			}
			return fileName;
		}
	}

	private static void delPopUpload(Context context, String index) {
		synchronized (uploadLock) {
			SharedPreferences sp = getUploadListSharePreferences(context);
			String uploadList = sp.getString("uploadList", "");
			// Removes every occurrence of "name|" from the "|"-terminated list, for example
			// "act3|" from "evn2|act3|sys4|".
			String temp = index + "|";
			uploadList = uploadList.replace(temp, "");
			sp.edit().putString("uploadList", uploadList).commit();
		}
	}

	private static void pushUploadFileName(Context context, String LogIdStr, long index) {
		// Java monitors are reentrant, so calling popUploadFileName and delPopUpload here, which
		// lock uploadLock again, does not block.
		synchronized (uploadLock) {
			SharedPreferences sp = getUploadListSharePreferences(context);
			int sizeTemp = sp.getInt("uploadcount", 0);
			String uploadList = sp.getString("uploadList", "");
			uploadList = uploadList + LogIdStr + "|";
			// The counter wraps: after 10000 the next stored index is 1.
			if (index > 10000L) {
				index = 1L;
			}
			sp.edit().putString("uploadList", uploadList).commit();
			sp.edit().putLong("uploadpopindex", index).commit();

			// Past 200 queued names, the oldest file is deleted unsent to cap the queue. Otherwise
			// uploadcount is incremented.
			if (uploadList.split("\\|").length > 200) {
				String filename = popUploadFileName(context);
				context.deleteFile(filename);
				delPopUpload(context, filename);
			} else {
				sizeTemp++;
				sp.edit().putInt("uploadcount", sizeTemp).commit();
			}
		}
	}

	static synchronized void uploadList(Context context) {
		// Policy 2 waits updateDelay before uploading.
		if (sendPolicy == 2) {
			try {
				Thread.sleep(updateDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean isAllsended = true;
		long startFlow = 0L;
		if (!isSendApp) {
			startFlow = DeviceInfo.getTrafficBytes(context)[0] + DeviceInfo.getTrafficBytes(context)[1];
		}
		long startTime = System.currentTimeMillis();
		String currentFileName;
		// Each pass re-peeks the head of the queue. A successful sender has already removed that
		// entry, so the next file comes up, and the first false result ends the loop with the
		// failed file still first in line.
		while ((!(currentFileName = popUploadFileName(context)).equals("")) && (isAllsended)) {
			if (currentFileName.substring(0, 3).equals("act")) {
				isAllsended = sendActionMessage(context, currentFileName);
			} else if (currentFileName.substring(0, 3).equals("evn")) {
				isAllsended = sendEventMessage(context, currentFileName, null);
			} else if (currentFileName.substring(0, 3).equals("err")) {
				isAllsended = sendErrorMessage(context, currentFileName);
			} else if (currentFileName.substring(0, 3).equals("sys")) {
				isAllsended = sendSystemMessage(context, currentFileName);
			}
			try {
				if (isAllsended) {
					Thread.sleep(0L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Reports session id, bytes moved, milliseconds taken, a proxy marker and the constant
		// "23" as a "#netStatus" event. Example: "ab12@@2048.0@@350.0@@null@@23", where appending
		// a null String gives "null" when no WAP APN is active.
		if (!isSendApp) {
			long endTime = System.currentTimeMillis();
			float flow = DeviceInfo.getTrafficBytes(context)[0] + DeviceInfo.getTrafficBytes(context)[1] - startFlow;
			float time = endTime - startTime;
			StringBuffer netStatus = new StringBuffer();
			netStatus.append(sessionId);
			netStatus.append("@@");
			netStatus.append(flow);
			netStatus.append("@@");
			netStatus.append(time);
			netStatus.append("@@");

			String proxy = null;

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
				String network = networkInfo.getExtraInfo();
				Log.i("MobileUtils", "net type:" + network);
				// For a non-WiFi network whose extra info names a listed WAP APN, the fixed proxy
				// host is recorded.
				if ((network != null) && ((network.equals("cmwap")) || (network.equals("3gwap")) || (network.equals("uniwap")))) {
					proxy = "10.0.0.172";
				}
			}
			netStatus.append(proxy);

			netStatus.append("@@");

			try {
				netStatus.append("23");
			} catch (Exception e) {
				netStatus.append("0");
			}
			onEventSys(context, "#netStatus", netStatus.toString());
			isSendApp = true;
		}
	}

	public static void openFeedbackDialog(Context context) {
		FeedbackDialog dialog = new FeedbackDialog(context);
		dialog.show();
	}

	public static void setUpdateOnlineConfigListen(MMOnlineConfigureListener listener) {
		onlineConfigListener = listener;
	}

	protected static boolean isOnce(Context context, int type) {
		// Type 3 uses the action keys, 2 the event keys, and any other value the sys keys. Returns
		// false only when today's month and day match the stored ones. "M" and "dd" are both
		// parsed to ints, so "07" compares as 7.
		SharedPreferences sp = getConfigPreferences(context);
		int lastMonth;
		int lastDay;
		if (type == 3) {
			lastMonth = sp.getInt("actionmonth", 0);
			lastDay = sp.getInt("actionday", 0);
		} else if (type == 2) {
			lastMonth = sp.getInt("eventmonth", 0);
			lastDay = sp.getInt("eventday", 0);
		} else {
			lastMonth = sp.getInt("sysmonth", 0);
			lastDay = sp.getInt("sysday", 0);
		}
		Date date = new Date();
		SimpleDateFormat formatDay = new SimpleDateFormat("dd");
		String str = formatDay.format(date);
		SimpleDateFormat formatMonth = new SimpleDateFormat("M");
		String strMon = formatMonth.format(date);
		int month = Integer.valueOf(strMon).intValue();
		int day = Integer.valueOf(str).intValue();
		if ((month == lastMonth) && (day == lastDay)) {
			return false;
		}
		return true;
	}

	private static boolean isWiFi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			return true;
		}
		return false;
	}

	protected static void recordDate(Context context, int type) {
		// Stores today's month and day under the same keys that isOnce reads for the type.
		Date date = new Date();
		SimpleDateFormat formatDay = new SimpleDateFormat("dd");
		String str = formatDay.format(date);
		SimpleDateFormat formatMonth = new SimpleDateFormat("M");
		String strMon = formatMonth.format(date);
		int month = Integer.parseInt(strMon);
		int day = Integer.parseInt(str);

		SharedPreferences.Editor editor = getConfigPreferences(context).edit();
		if (type == 3) {
			editor.putInt("actionmonth", month);
			editor.putInt("actionday", day);
		} else if (type == 2) {
			editor.putInt("eventmonth", month);
			editor.putInt("eventday", day);
		} else {
			editor.putInt("sysmonth", month);
			editor.putInt("sysday", day);
		}
		editor.commit();
	}

	protected static void recordErr(Context activityContext, String msg) {
		// Builds {"sid", "errjsonary": [{"occurtime", "errmsg"}]} with the message URL-encoded,
		// and saves it as an "err" file. Any failure is swallowed silently. The sid is empty if no
		// session has started in this process.
		try {
			JSONObject json = new JSONObject();
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("occurtime", System.currentTimeMillis());
			obj.put("errmsg", URLEncoder.encode(msg, "UTF-8"));
			arr.put(obj);
			json.put("sid", sessionId);
			json.put("errjsonary", arr);
			saveLog(activityContext, json.toString(), 4);
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}
}
