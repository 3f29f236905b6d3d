/*
 * Writes timestamped developer log lines to a file per package. setPackageName must be called
 * before e has any effect. Each call opens the file in append mode, writes one line and closes it
 * again.
 */
package mm.sms.purchasesdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends the lines that LogUtil lets through to /InAppBillingLibrary/&lt;package&gt;.log on external
 * storage, the folder LogUtil reads IAPConfig from. Nothing is written while that folder does not
 * exist or before the package name is known.
 */
public class LogWriter {
	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}

	/**
	 * synchronized stops lines from two threads from interleaving in the file.
	 */
	public static synchronized void e(String tag, String msg) {
		File dir = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary");
		if (packageName == null || !dir.isDirectory()) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			// Opening with append true keeps earlier lines. Each line reads "time tag: msg".
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, packageName + ".log"), true), "UTF-8");
			out.write(time + " " + tag + ": " + msg + "\n");
			out.close();
		} catch (IOException ex) {
			// the log is a help for the developer; the SDK goes on without it
		}
	}
}
