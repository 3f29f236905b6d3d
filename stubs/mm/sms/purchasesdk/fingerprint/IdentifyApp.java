/*
 * STAND-IN for the native fingerprint library that the SDK's APK carries for each ABI
 * (LibraryIdentifier picks the ABI). That binary can't be had here; this plain Java class does
 * the same jobs from its arguments: it builds the trade id and the order SMS text, and writes the
 * activation record. It decodes nothing: decryptPapaya hands its text back unchanged.
 */
package mm.sms.purchasesdk.fingerprint;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class IdentifyApp {
	private static int lastError = -1;

	public static void init(Context context, String abi, int logLevel) throws IOException {
		if (context == null) {
			throw new IOException("no context to load the library for");
		}
		lastError = 0;
	}

	public static int getLastError() {
		return lastError;
	}

	public static String decryptPapaya(String s) {
		return s;
	}

	public static String generateTransactionID(String ts, String programId, String channel,
			String paycode, String imei, String imsi, String appKey) {
		return ts + programId + channel + paycode + sign(imei, imsi, appKey);
	}

	public static String SMSOrderContent(String ts, String programid, String channelid,
			String paycode, String tradeId, String appKey, String imei, String imsi,
			String clientInfo, String userData) {
		String body = "MM#" + ts + "#" + programid + "#" + channelid + "#" + paycode + "#"
				+ tradeId + "#" + imei + "#" + imsi + "#" + clientInfo + "#"
				+ (userData == null ? "" : userData);
		return body + "#" + sign(body, appKey);
	}

	public static void saveSMS(String serviceCode, String imei, String imsi, String appId,
			String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write((serviceCode + "|" + imei + "|" + imsi + "|" + appId).getBytes("UTF-8"));
			out.close();
			lastError = 0;
		} catch (IOException e) {
			lastError = 1;
		}
	}

	// a short check value over the given parts, in base 36
	private static String sign(String... parts) {
		CRC32 crc = new CRC32();
		for (String part : parts) {
			crc.update(String.valueOf(part).getBytes());
		}
		return Long.toString(crc.getValue(), 36).toUpperCase();
	}
}
