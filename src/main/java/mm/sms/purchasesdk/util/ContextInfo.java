/*
 * Holds the host app's package name and version name, which read fills in from the PackageManager.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's package name and version, read once at initialisation.
 */
public class ContextInfo {
	public String packageName;
	public String versionName;

	public static ContextInfo read(Context context) {
		ContextInfo info = new ContextInfo();
		info.packageName = context.getPackageName();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(info.packageName, 0);
			info.versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			info.versionName = "";
		}
		return info;
	}
}
