/*
 * Gates SMS billing on the SIM: isSupported compares the SIM operator code, and the start of the
 * IMSI, with the codes in CMCC.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SMS billing is for China Mobile subscribers only.
 */
public class DeviceCheck {
	private static final String[] CMCC = { "46000", "46002", "46007" };

	/**
	 * True when the SIM operator, or else the IMSI prefix, is China Mobile's; false without a SIM.
	 */
	public static boolean isSupported(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}
		String operator = tm.getSimOperator();
		String imsi = null;
		// A refused permission leaves imsi null, and then only the operator code is compared. For
		// example, operator "46000" or IMSI "460001234567890" would each match the first entry.
		try {
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			LogUtil.error("DeviceCheck", "no permission to read the IMSI");
		}
		for (String code : CMCC) {
			if (code.equals(operator) || (imsi != null && imsi.startsWith(code))) {
				return true;
			}
		}
		return false;
	}
}
