/*
 * Chooses a native ABI for the installed APK and passes it, with the app context and the current
 * LogUtil log level, to IdentifyApp.init, then keeps IdentifyApp.getLastError() in status. The
 * constructor and the static init run the same sequence. The ABI comes from two system properties
 * read by reflection and is checked against the APK's lib/<abi>/ entries. If opening the APK
 * throws IOException, the trace is printed and status keeps its previous value.
 */
package mm.sms.purchasesdk.fingerprint;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.sms.purchasesdk.util.SdkConfig;
import mm.sms.purchasesdk.util.LogUtil;

public class LibraryIdentifier {
	public static Boolean initialized = true;
	/**
	 * Last error reported by IdentifyApp after an init call; it stays 0 until one completes
	 * without IOException.
	 */
	private static int status = 0;
	public LibraryIdentifier() {
		
		try{
			IdentifyApp.init(SdkConfig.getContext(), selectAbi(),LogUtil.logLevel);
			status = IdentifyApp.getLastError();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static void init(){
		try {
			IdentifyApp.init(SdkConfig.getContext(), selectAbi(), LogUtil.logLevel);
			status = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the ABI whose native libraries are packaged in the APK:
	 * the primary one, else the secondary one, else armeabi.
	 */
	private static String selectAbi() throws IOException {
		// A reflection failure yields null here; with no primary ABI the method returns null
		// without opening the APK.
		String mainAbi = getSystemProperty("ro.product.cpu.abi", null);
		String secAbi = getSystemProperty("ro.product.cpu.abi2", null);
		boolean hasSec = false;
		if (mainAbi == null) {
			return null;
		}
		String apkPath = SdkConfig.getContext().getPackageCodePath();
		ZipFile zf = new ZipFile(apkPath);
		// The first entry under the primary ABI returns at once, while secondary entries only set
		// a flag. For example, primary arm64-v8a and secondary armeabi-v7a with only
		// lib/armeabi-v7a/ entries yields armeabi-v7a, and with neither present the result is
		// armeabi.
		for (Enumeration<?> eS = zf.entries(); eS.hasMoreElements();) {
			ZipEntry e = (ZipEntry) eS.nextElement();
			if (e.getName().startsWith("lib/" + mainAbi + "/")) {
				return mainAbi;
			} else if (e.getName().startsWith("lib/" + secAbi + "/")) {
				hasSec = true;
			}
		}
		zf.close();

		if (hasSec){
			return secAbi;
		}else{
			return "armeabi";
		}
	}
	
	/**
	 * Calls android.os.SystemProperties.get(name, default) by reflection; each listed reflection
	 * failure is printed and turned into null.
	 */
	private static String getSystemProperty(String propName, String defaultValue) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method m = clazz.getMethod("get", String.class, String.class);
			return (String) m.invoke(null, propName, defaultValue);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		}
	}
}
