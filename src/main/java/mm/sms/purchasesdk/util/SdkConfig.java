/*
 * Keeps the billing SDK's process-wide settings and per-purchase state in static fields. These
 * include app credentials, program, channel and pay codes, test switches, a purchase lock, and the
 * stage and tag values the dialogs pass to PayStats. A Context must be stored through setContext
 * before any call that reads device ids, package data or screen metrics, and unlock clears it
 * again through resetState. initScreen turns display size, density, orientation and skin into
 * DialogResources' scale and asset folders. generateTransactionId passes a time token, several ids
 * in base 36 and the app key to IdentifyApp.
 */
package mm.sms.purchasesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;

public class SdkConfig {
	/**
	 * Read by getImsi, getImei, initScreen, getDataFilePath, getPackageName and getVersionName,
	 * which all need setContext first. resetState sets it back to null.
	 */
	private static Context mContext;
	public static Boolean debugMode = false;
	private static Boolean confirmEnabled = true;
	private static String appId = "";
	/**
	 * Owner passed to the tryLock call that took the lock, or -1 while unlocked.
	 */
	public static int lockOwner = -1;
	private static String appKey = "";
	private static int channelType = 1;
	private static String tradeId = "";
	private static String sdkVersion = "1.2.3";
	private static Boolean resetFlag = false;
	private static boolean locked = false;
	private static String serviceCode = "15985";
	private static int timeout = 30;
	private static Boolean testMode = false;
	private static String userData = null;
	private static String timeToken = "";
	private static String clientTag = "";
	/**
	 * Carries PayStats.stage from PurchaseDialog's back button to SavingDialog, which copies it
	 * back into PayStats.stage.
	 */
	private static int resultCode = 0;
	private static int skin = 3;
	/**
	 * Read by DialogResources.scaleBitmap to choose whether to scale. initScreen does not set it.
	 */
	public static float screenDensity;
	public static int screenWidth;
	public static int screenHeight;
	private static String payCode = "";
	private static boolean sdkReady = false;
	private static String channelId = "0000000000";
	private static boolean enabled = true;
	private static String imsi = "";

	private static String imei = "";
	private static String programId = "";
	private static String channelCode = "";
	public static boolean useTestAddress = false;
	private static Boolean busy = false;
	public static String sdkLevel = Build.VERSION.SDK;	
	public static String deviceModel = Build.MODEL;
	
	private static int lastStatus = -1;
	private static ContextInfo contextInfo;

	/**
	 * Whether the SIM can be billed here; initialize answers 1105 while it is false.
	 */
	public static void setSupported(Boolean supported) {
		sdkReady = supported.booleanValue();
	}

	public static boolean isReady() {
		return sdkReady;
	}

	public static void setContextInfo(ContextInfo info) {
		contextInfo = info;
	}

	public static ContextInfo getContextInfo() {
		return contextInfo;
	}

	public static int getSkin() {
		return skin;
	}

	public static void setSkin(int value) {
		skin = value;
	}

	public static String getUserData() {
		return userData;
	}

	public static void setUserData(String code) {
		// A blank or whitespace-only value is stored as null, so "  " becomes null. A null
		// argument throws from trim.
		if (code.trim().length() == 0) {
			userData = null;
		} else {
			userData = code;
		}
	}

	public static int getTimeout() {
		return timeout;
	}

	public static Boolean getTestMode() {
		return testMode;
	}

	public static void setTestMode(Boolean value) {
		testMode = value;
	}

	public static String getNoticeText() {
		return "尊敬的用户，欢迎使用中国移动手机话费支付，您的支付请求将通过短信加密方式发送给中国移动支付系统。支付成功后，您可登陆mm.10086.cn或拨打10086查询购买记录。 ";
	}

	public static Boolean getResetFlag() {
		return resetFlag;
	}

	public static void setResetFlag(Boolean value) {
		resetFlag = value;
	}

	public static void setAppCredentials(String appId, String appKey) {
		SdkConfig.appId = appId;
		SdkConfig.appKey = appKey;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static Boolean getConfirmEnabled() {
		return confirmEnabled;
	}

	public static void setConfirmEnabled(Boolean value) {
		confirmEnabled = value;
	}

	public static String getPayCode() {
		return payCode;
	}

	public static String setPayCode(String payCode) {
		SdkConfig.payCode = payCode;
		return payCode;
	}

	public static void setChannelId(String value) {
		channelId = value;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static void setEnabled(boolean enabled) {
		SdkConfig.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static String getImsi() {
		TelephonyManager phone = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Queried again on each call, overwriting the field. A missing or empty value gets a fixed
		// numeric fallback, which keeps parseLong in generateTransactionId working.
		imsi = phone.getSubscriberId();

		if (imsi == null || imsi.equals("")) {
			imsi = "10086";
		}

		LogUtil.logWithLevel(0, "MMBillingSDk", "Imsi-->" + imsi);
		return imsi;
	}

	public static String getImei() {
		TelephonyManager phone = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = phone.getDeviceId();
		// Logged before the fallback is applied, so the log can show null or an empty id.
		LogUtil.logWithLevel(0, "MMBillingSDk", "mImei-->" + imei);
		if (imei == null || imei.equals("")) {
			imei = "10086";
		}
		return imei;
	}

	public static String getProgramId() {
		// Test mode overwrites the stored program id. The test value stays after test mode is
		// switched off, until setProgramId is called again.
		if (getTestMode()) {
			programId = "99999999";
		}
		return programId;
	}

	public static void setProgramId(String programId) {
		SdkConfig.programId = programId;
	}

	public static void setChannelCode(String channelCode) {
		SdkConfig.channelCode = channelCode;
	}

	public static String getDestAddress() {
		// useTestAddress picks which of the two fixed destinations is returned.
		if (useTestAddress) {
			LogUtil.error("MMBillingSDk", " getDestAddress ");
			return "1252013612878427";
		} else {
			return "1065842410";
		}
	}

	/**
	 * Returns true when the lock is already held, telling the caller not to proceed, and false
	 * when this call took it. Being synchronized on the class makes the check and the set one step
	 * against unlock. A second call from the same owner also gets true.
	 */
	public static synchronized boolean tryLock(int owner) {
		LogUtil.verbose("MMBillingSDk", " lock = " + " " + owner);
		LogUtil.verbose("MMBillingSDk", " mLocked = " + " " + locked);

		if (locked) {
			LogUtil.verbose("MMBillingSDk", " lock true");
			return true;
		} else {
			locked = true;
			lockOwner = owner;

			LogUtil.verbose("MMBillingSDk", " lock false");
			return false;
		}
	}

	public static synchronized void unlock() {

		// Releasing the lock also wipes the per-purchase state, the context included, through
		// resetState.
		locked = false;
		lockOwner = -1;
		resetState();
	}

	public static String generateTransactionId() {
		// The token is refreshed first because getTimeStamp returns whatever setTimeToken stored
		// last.
		setTimeToken(SdkConfig.getTimeToken());
		// Each field is stripped by stripSymbols, parsed as a long and written in base 36.
		// parseLong throws NumberFormatException if a field is empty, as payCode is after
		// resetState, or still holds a character outside the stripped set, such as a hyphen or a
		// space.
		return IdentifyApp.generateTransactionID(SdkConfig
				.getTimeStamp(), SdkConfig.encodeBase36(Long.parseLong(SdkConfig
				.stripSymbols(SdkConfig.getProgramId()))), SdkConfig.encodeBase36(Long
				.parseLong(SdkConfig.stripSymbols(SdkConfig.getChannelId()))),
				SdkConfig.encodeBase36(Long.parseLong(SdkConfig
						.stripSymbols(SdkConfig.getPayCode()))), SdkConfig
						.encodeBase36(Long.parseLong(SdkConfig
								.stripSymbols(SdkConfig.getImei()))), SdkConfig
								.encodeBase36(Long.parseLong(SdkConfig
										.stripSymbols(SdkConfig.getImsi()))), SdkConfig
										.getAppKey());
	}

	public static String getTradeId() {
		return tradeId;
	}

	public static void setTradeId(String tradeId) {
		SdkConfig.tradeId = tradeId;
	}

	public static int getChannelType() {
		return channelType;
	}

	public static void setChannelType(int channelType) {
		SdkConfig.channelType = channelType;
	}

	/**
	 * Clears only the per-purchase values. appId, appKey, programId and channelId keep their
	 * values.
	 */
	public static void resetState() {
		mContext = null;
		tradeId = "";
		channelType = 1;
		payCode = "";
		resetFlag = true;
		busy = false;
		reset();
	}

	private static void reset() {
		DialogResources.scale = 1f;
	}

	/**
	 * Expects DialogResources.init to have run first. Otherwise the orientation suffix is appended
	 * to folders that already carry one.
	 */
	public static void initScreen() {
		reset();
		DialogResources.clearScaled();

		int skin = SdkConfig.getSkin();

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();

		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
		.getDefaultDisplay().getMetrics(localDisplayMetrics);

		Configuration localConfiguration = mContext.getResources()
		.getConfiguration();

		SdkConfig.screenHeight = localDisplayMetrics.heightPixels;
		SdkConfig.screenWidth = localDisplayMetrics.widthPixels;

		// Density 1.5 gives a factor of 1. Density 2.0 gives about 1.333.
		DialogResources.scale = localDisplayMetrics.density / 1.5F;

		float tempScale = 0.0F;

		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, measured against an 800x480
		// reference. Portrait swaps the reference to 480x800.
		if (localConfiguration.orientation == 2) {
			// For example, a 1280x720 landscape screen gives min(720/480, 1280/800) = min(1.5,
			// 1.6) = 1.5.
			tempScale = Math.min(SdkConfig.screenHeight / 480.0F,
					SdkConfig.screenWidth / 800.0F);
			// The skin picks the asset folder. Any value other than 1 or 2 uses 03.
			if (skin == 1){
				DialogResources.imageDir = "mmiap/01/";
			}else if(skin == 2){
				DialogResources.imageDir = "mmiap/02/";
			}else if(skin == 3){
				DialogResources.imageDir = "mmiap/03/";
			}else{
				DialogResources.imageDir = "mmiap/03/";
			}
			DialogResources.splashDir = DialogResources.splashDir + "horizontal/";
			DialogResources.imageDir = DialogResources.imageDir +  "horizontal/";
		} else {
			tempScale = Math.min(SdkConfig.screenHeight / 800.0F,
					SdkConfig.screenWidth / 480.0F);
			if (skin == 1){
				DialogResources.imageDir = "mmiap/01/";
			}else if(skin == 2){
				DialogResources.imageDir = "mmiap/02/";
			}else if(skin == 3){
				DialogResources.imageDir = "mmiap/03/";
			}else{
				DialogResources.imageDir = "mmiap/03/";
			}
			DialogResources.splashDir = DialogResources.splashDir + "vertical/";
			DialogResources.imageDir = DialogResources.imageDir + "vertical/";
		}


		// Rebuilds every layout XML path under the new folders.
		DialogResources.setPaths(DialogResources.imageDir,DialogResources.splashDir);

		// The smaller factor wins. With density 2.0 on a 1280x720 screen, min(1.5, 1.333) leaves
		// about 1.333.
		DialogResources.scale = Math.min(tempScale, DialogResources.scale);
	}
	public static String getServiceCode() {
		return SdkConfig.serviceCode;
	}
	/**
	 * Creates a single Files folder under the app's data directory if it is missing. It returns
	 * the path of mobile.so inside that folder without creating the file.
	 */
	public static String getDataFilePath(){
		PackageManager packageManager = mContext.getPackageManager();
		String dataDir = null;
		try {
			dataDir = packageManager.getApplicationInfo(mContext.getPackageName(), 0).dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String filePath = dataDir + "/Files";
		File fileDir = new File(filePath);
		if(!fileDir.exists()){
			fileDir.mkdir();
		}
		return filePath + "/mobile.so";
	}

	/**
	 * Counts whole seconds since 2010-01-01 00:00:00 in the default time zone and writes them in
	 * base 36. For example, 1,000,000 seconds gives "LFLS".
	 */
	public static String getTimeToken(){
		String nowTime;
		SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse("2010-01-01 0:0:0");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		nowTime =  (new Date().getTime() - date.getTime())/1000 + "";
		long t10 = Long.parseLong(nowTime);
		nowTime = SdkConfig.encodeBase36(t10);
		return nowTime;
	}

	/**
	 * Collects remainders of repeated division by 36, so the first digit is always emitted and 0
	 * gives "0". For example, 100 is 2 remainder 28, which gives "S" then "2", reversed to "2S".
	 */
	public static String encodeBase36(long T10){
		LogUtil.verbose("MMBillingSDk","t10=  "+T10);
		String tt= T10+"";
		LogUtil.verbose("MMBillingSDk","tt=  "+tt);
		String result="";
		long num = T10/36;
		long rem = T10%36;
		result = result +SdkConfig.digitToChar(rem);
		while(num>0){
			long digit = num;
			num = digit/36;
			rem = digit%36;
			result= result+ SdkConfig.digitToChar(rem); 
		}
		// digits were collected least significant first
		StringBuffer re = new StringBuffer(result);
		re.reverse();
		LogUtil.verbose("MMBillingSDk","result=  "+result);
		LogUtil.verbose("MMBillingSDk","reresult=  "+re);
		LogUtil.verbose("MMBillingSDk","result.length()=  "+result.length());
		return re.toString();
	}
	public static String digitToChar(long digit)
	{
		// 0 to 9 become decimal text. 10 to 35 become letters: '7' is code 55, so 10 maps to 'A'
		// (65) and 35 maps to 'Z' (90).
		if (digit < 10)
		{
			return digit+"";
		}
		return String.valueOf((char)('7' + digit));
	}
	public static String getPackageName(){
		PackageInfo pi = null;
		try {
			Context context = SdkConfig.getContext();
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Package name as reported by PackageManager for the stored context, which setContext must
		// have set.
		return pi.packageName;
	}

	public static String getVersionName() {
		PackageInfo pi = null;
		try {
			Context context =SdkConfig.getContext();
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return SdkConfig.getContext().getResources().getDisplayMetrics();
	}

	public static String getServiceType() {
		return "SMS";
	}

	public static String getEmptyString() {
		return "";
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static int getLastStatus() {
		return lastStatus;
	}

	public static void setLastStatus(int status) {
		lastStatus = status;
	}
	// removes letters and ASCII/full-width punctuation, leaving the digits
	public static String stripSymbols(String value) {
		  // Hyphens, underscores and whitespace are not in the class and are kept, so "A1 2"
		  // becomes "1 2".
		  return value.replaceAll("[a-zA-Z`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", ""); 
		 } 
	public static void setTimeToken(String token){
		timeToken = token;
	}
	/**
	 * Returns the token stored by setTimeToken, which generateTransactionId refreshes on every
	 * call.
	 */
	public static String getTimeStamp() {
		return timeToken;
	}
	public static String getClientTag(){
		return clientTag ;
	}
	public static void setClientTag(String tag){
		 clientTag =tag;
	}
	/**
	 * Same count as getTimeToken but as decimal text, so 1,000,000 seconds gives "1000000" where
	 * getTimeToken gives "LFLS".
	 */
	public static String getElapsedSeconds() {
		/*客户端只精确到秒，将除1000*/
		String nowTime;
		SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse("2010-01-01 0:0:0");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		nowTime =  (new Date().getTime() - date.getTime())/1000 + "";
		return nowTime;
	}
	public static void setResultCode(int code){
		resultCode = code;
	}	
	public static int getResultCode(){
		return resultCode ;
	}
}
