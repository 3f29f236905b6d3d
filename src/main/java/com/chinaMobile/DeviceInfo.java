/*
 * Static readers for the device and app facts that MobileAgent reports. Each one turns a missing
 * value, a null or a refused permission into "" or 0, so callers can join results without checks.
 * The app key and channel come from the MoblieAgent_sys_config preferences, and telephony, Wi-Fi
 * and connectivity values come from system services. CPU and memory figures are read from files
 * under /sys and /proc. sanitize and hash prepare text for log records.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * What MobileAgent reports about the app and the device, read through the Android API.
 */
class DeviceInfo {

	/**
	 * Mode 0 is MODE_PRIVATE. Keys missing from this file read back as "".
	 */
	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences("MoblieAgent_sys_config", 0);
	}

	static String getAppKey(Context context) {
		return config(context).getString("MOBILE_APPKEY", "");
	}

	static String getChannel(Context context) {
		return config(context).getString("MOBILE_CHANNEL", "");
	}

	private static TelephonyManager phone(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Without the phone-state permission getSubscriberId throws SecurityException, which becomes
	 * "" here.
	 */
	static String getImsi(Context context) {
		try {
			return orEmpty(phone(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	static String getDeviceId(Context context) {
		try {
			return orEmpty(phone(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	static String getCarrierName(Context context) {
		return orEmpty(phone(context).getNetworkOperatorName());
	}

	/**
	 * The Wi-Fi manager is taken from the application context. A null manager or a null connection
	 * info both give "".
	 */
	static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? "" : orEmpty(info.getMacAddress());
	}

	/**
	 * "wifi" on Wi-Fi, the APN on a mobile network, "" without a network.
	 */
	static String getAccessPoint(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		// On any other network type getExtraInfo is returned as is, which on a mobile network is
		// the APN name.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return orEmpty(info.getExtraInfo());
	}

	static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	static String getOsVersion() {
		return orEmpty(Build.VERSION.RELEASE);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Falls back to 0 when the package manager cannot find this package.
	 */
	static int getVersionCode(Context context) {
		PackageInfo pi = packageInfo(context);
		return pi == null ? 0 : pi.versionCode;
	}

	static String getVersionName(Context context) {
		PackageInfo pi = packageInfo(context);
		return pi == null ? "" : orEmpty(pi.versionName);
	}

	/**
	 * The client id: the device's ANDROID_ID.
	 */
	static String getCid(Context context) {
		return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * The package names of the apps the user installed, comma separated.
	 */
	static String getAppList(Context context) {
		StringBuilder sb = new StringBuilder();
		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo app : apps) {
			// System apps have FLAG_SYSTEM set and are skipped. Commas go only between entries, so
			// no user apps gives "".
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(app.packageName);
			}
		}
		return sb.toString();
	}

	/**
	 * Bytes this app has received and sent: {rx, tx}.
	 */
	static long[] getTrafficBytes(Context context) {
		// TrafficStats counts per uid and returns UNSUPPORTED (-1) where the counters are missing.
		// Such values are passed through unchanged.
		int uid = context.getApplicationInfo().uid;
		return new long[] { TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid) };
	}

	static String getCpuRatioMax() {
		return firstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	static String getCpuRatioCur() {
		return firstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
	}

	/**
	 * Memory in use, in percent of the total, from /proc/meminfo; "" when it can't be read.
	 */
	static String getMemoryRatio() {
		long total = 0;
		long available = -1;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			// A line reads like "MemTotal: 4000000 kB". Splitting on whitespace leaves the name in
			// parts[0] and the kB count in parts[1].
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\s+");
				if (parts[0].equals("MemTotal:")) {
					total = Long.parseLong(parts[1]);
				} else if (parts[0].equals("MemAvailable:")) {
					available = Long.parseLong(parts[1]);
				}
			}
			reader.close();
		} catch (IOException e) {
			return "";
		}
		// Without a MemAvailable line, available stays at -1, so the method returns "" instead of
		// a ratio.
		if (total <= 0 || available < 0) {
			return "";
		}
		// The percent is an integer, rounded down. For example, total 4000000 and available
		// 1000000 give 3000000 * 100 / 4000000 = 75.
		return String.valueOf((total - available) * 100 / total);
	}

	private static String firstLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			// Only the first line is used, and an empty file gives "". The cpufreq files hold a
			// single number.
			return line == null ? "" : line.trim();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Drops the characters that separate the fields of a log record ("|", "@" and line breaks).
	 */
	static String sanitize(String text) {
		if (text == null) {
			return "";
		}
		// For example, " a|b@c\n" becomes " abc" and then "abc", because trimming comes after the
		// removal.
		return text.replaceAll("[|@\\r\\n]", "").trim();
	}

	/**
	 * The MD5 digest of the text, 32 lower-case hex digits.
	 */
	static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x always prints two digits.
				// The 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides MD5 and UTF-8, so these checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
