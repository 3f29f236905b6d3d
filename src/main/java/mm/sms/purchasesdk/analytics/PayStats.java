/*
 * Builds and sends analytics events for the payment flow, using only static state shared by all
 * callers. The public stage field picks both the event name and the field layout of the label, so
 * callers set it, and usually the start and end times, before calling reportEvent. reportEvent
 * pairs the name from getEventName with the label from buildReportInfo and sends both through
 * MobileAgent.onEventRT with the SDK context.
 */
package mm.sms.purchasesdk.analytics;

import android.os.Build;
import android.util.Log;

import com.chinaMobile.MobileAgent;

import java.util.Calendar;

import mm.sms.purchasesdk.util.SdkConfig;

/**
 * 统计工具类
 */
public class PayStats {

	/**
	 * Start and end times are in whole seconds since the epoch, and stay 0 until their setters
	 * run.
	 */
	private static long startTime = 0;
	private static long endTime = 0;
	private static long lastEventTime = 0;

	/**
	 * 1 = init, 2 = auth, 3 = pay, 4 = remain; the initial -1 and any other value give "unknown".
	 */
	public static int stage = -1;
	
	private static String getEventName() {
		String eventName;
		switch (stage) {
			case 1:
				eventName = "_pay_init";
				break;
			case 2:
				eventName = "_pay_auth";
				break;
			case 3:
				eventName = "_pay_pay";
				break;
			case 4:
				eventName = "_pay_remain";
				break;
			default:
				eventName = "unknown";
				break;
		}
		return eventName;
	}

	public static long getStartTime() {
		return startTime;
	}

	public static void setStartTime() {
		// Integer division truncates milliseconds, so 1700000000999 ms becomes 1700000000.
		PayStats.startTime = Calendar.getInstance().getTimeInMillis() / 1000;
	}

	public static long getEndTime() {
		return endTime;
	}

	public static void setEndTime() {
		PayStats.endTime = Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/**
	 * 上报计费事件
	 */
	public static void reportEvent() {
		// Both calls read stage on their own, so stage must not change during this call or the
		// name and label can belong to different stages.
		String eventName = getEventName();
		String label = buildReportInfo();
		MobileAgent.onEventRT(SdkConfig.getContext(), eventName, label);
	}

	/**
	 * 构建当前阶段的上报信息，字段以 @@ 分隔
	 */
	public static String buildReportInfo() {
		String appid = SdkConfig.getAppId();
		String spid = SdkConfig.getPayCode();
		String btype = "1";
		String invoiceid = SdkConfig.getTradeId();
		String result = String.valueOf(SdkConfig.getLastStatus());
		String packageName = SdkConfig.getPackageName();
		String versionName = SdkConfig.getVersionName();
		String versionCode = SdkConfig.getChannelId();
		String businessid = SdkConfig.getProgramId();
		String imsi = SdkConfig.getImsi();
		String imei = SdkConfig.getImei();
		String model = Build.MODEL;
		String androidOsVersion = Build.VERSION.RELEASE;
		// Gives width*height, for example 1080*1920.
		String resolution = SdkConfig.getDisplayMetrics().widthPixels + "*" + SdkConfig.getDisplayMetrics().heightPixels;
		String iccid = SdkConfig.getEmptyString();
		String serviceAid = SdkConfig.getServiceType();
		String wifiMac = "";
		String sdkVersion = SdkConfig.getSdkVersion();
		String startTime = String.valueOf(PayStats.getStartTime());
		String endTime = String.valueOf(PayStats.getEndTime());
		String mode = SdkConfig.getElapsedSeconds();
		String start_method = SdkConfig.getClientTag();
		String eventName;
		String skin = "" + SdkConfig.getSkin();
		// Stage 1 joins 17 fields, stages 2 and 3 the same 18, and stage 4 joins 11. An empty
		// value still keeps its separators (wifiMac gives "@@@@"), so each field stays at a fixed
		// position.
		switch (stage) {
			case 1:
				eventName = appid + "@@" + packageName + "@@" + versionName + "@@" + versionCode + "@@" + businessid + "@@" + imsi + "@@" + imei + "@@" + model + "@@" + androidOsVersion + "@@"
						+ resolution + "@@" + serviceAid + "@@" + iccid + "@@" + wifiMac + "@@" + sdkVersion + "@@" + startTime + "@@" + endTime + "@@" + skin;
				break;
			case 2:
				eventName = appid + "@@" + spid + "@@" + btype + "@@" + invoiceid + "@@" + result + "@@" + packageName + "@@" + versionName + "@@" + versionCode + "@@" + businessid + "@@" + imsi + "@@"
						+ imei + "@@" + serviceAid + "@@" + iccid + "@@" + wifiMac + "@@" + sdkVersion + "@@" + startTime + "@@" + endTime + "@@" + skin;
				break;
			case 3:
				eventName = appid + "@@" + spid + "@@" + btype + "@@" + invoiceid + "@@" + result + "@@" + packageName + "@@" + versionName + "@@" + versionCode + "@@" + businessid + "@@" + imsi + "@@"
						+ imei + "@@" + serviceAid + "@@" + iccid + "@@" + wifiMac + "@@" + sdkVersion + "@@" + startTime + "@@" + endTime + "@@" + skin;
				break;
			case 4:
				eventName = appid + "@@" + packageName + "@@" + versionName + "@@" + versionCode + "@@" + businessid + "@@" + imsi + "@@" + imei + "@@" + sdkVersion
						+ "@@" + mode + "@@" + start_method + "@@" + skin;
				break;
			default:
				// Other stages get the bare word "unknown" with no separators.
				eventName = "unknown";
		}
		Log.d("DAHelper", eventName);
		return eventName;
	}
}
