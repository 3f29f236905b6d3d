/*
 * Static logging filtered by the global logLevel, where each message reaching android.util.Log is
 * also passed to LogWriter.e. An InvocationHandler logs listener callbacks and their status codes
 * before forwarding them to the wrapped target. loadLogLevelConfig sets logLevel from a number in
 * a file on external storage, falling back to 1 when the file is missing, unreadable or holds
 * anything else.
 */
package mm.sms.purchasesdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mm.sms.purchasesdk.PurchaseCode;

/**
 * log日志接口类
 *
 */
public class LogUtil implements java.lang.reflect.InvocationHandler{
	private static final String TAG = LogUtil.class.getSimpleName();
	private Object target;
	/**
	 *当前日志等级，默认为warn（0 debug，1 warn，2 error）
	 */
	public static int logLevel = 1;

	/**
	 * @param target the listener whose calls are logged before they reach it
	 */
	public LogUtil(Object target) {
		this.target = target;
	}
	
	/**
	 * @param tag  log标签
	 * @param msg  log 信息
	 */
	public static void verbose(String tag, String msg) {
		LogUtil.logWithLevel(0, tag, msg);
	}
	/**
	 * @param tag   log标签
	 * @param msg   log信息
	 * @param ex    log异常信息
	 */
	public static void error(String tag, String msg, Exception ex){
		LogUtil.logWithLevel(2, tag, msg, ex);
	}
	/**
	 * @param tag   log标签
	 * @param msg    log信息
	 */
	public static void error(String tag, String msg) {
		LogUtil.logWithLevel(2, tag, msg);
	}
	
	/**
	 * @param level       当前log信息等级
	 * @param tag         log标签
	 * @param msg         log信息
	 * @param ex          log异常信息
	 */
	public static void logWithLevel(int level, String tag, String msg,
			Exception ex) {
		// Messages whose level is below logLevel are dropped. For example, verbose (0) is dropped
		// at the default 1 while error (2) passes; a level above 2 passes at any configured level
		// and goes to Log.i.
		if (level < logLevel){
			return;
		}
		// Every branch also hands the message to LogWriter.e whatever the level; only the error
		// branch passes the exception on, to Log.e.
		switch (level) {
		case 0:
			Log.d(tag, msg );
			LogWriter.e(tag, msg );
			break;
		
		case 2:
			Log.e(tag, msg, ex );
			LogWriter.e(tag, msg );
			break;
			
		case 1:
			Log.w(tag, msg);
			LogWriter.e(tag, msg );
			break;
			
		default:
			Log.i(tag, msg );
			LogWriter.e(tag, msg );
			break;
		}
	}
	/**
	 * @param level   当前log信息等级
	 * @param tag    log标签
	 * @param msg    log信息
	 */
	public static void logWithLevel(int level, String tag, String msg) {
		// Same filtering and dispatch as the four-argument form, without an exception.
		if (level < logLevel){
			return;
		}
		switch (level) {
		case 0:
			Log.d(tag, msg );
			LogWriter.e(tag, msg );
			break;
		
		case 2:
			Log.e(tag, msg );
			LogWriter.e(tag, msg );
			break;
			
		case 1:
			Log.w(tag, msg);
			LogWriter.e(tag, msg );
			break;
		default:
			Log.i(tag, msg );
			LogWriter.e(tag, msg );
			break;
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		String proc = method.getName();
		// Logged at level 2 so every callback name is written at any configured level from 0 to 2.
		LogUtil.logWithLevel(2, "PurchaseListener", proc);
		// For these four callbacks args[0] is cast to Integer and shown with its
		// PurchaseCode.getReason text.
		if (proc.compareTo("onQueryFinish") == 0){
			LogUtil.error("PurchaseListener", "query statuscode = " + args[0] + " (" + PurchaseCode.getReason((Integer) args[0]) + ")");
		}else if(proc.compareTo("onInitFinish") == 0){
			LogUtil.error("PurchaseListener", "Init statuscode = " + args[0] + " (" + PurchaseCode.getReason((Integer) args[0]) + ")");
		}else if(proc.compareTo("onUnsubscribeFinish") == 0){
			LogUtil.error("PurchaseListener", "Unsubscribe statuscode = " + args[0] + " (" + PurchaseCode.getReason((Integer) args[0]) + ")");
		}else if(proc.compareTo("onBillingFinish") == 0){
			LogUtil.error("PurchaseListener", "Billing statuscode = " + args[0] + " (" + PurchaseCode.getReason((Integer) args[0]) + ")");
		}
		// Forwards to the wrapped target and returns its result; an exception thrown by the target
		// reaches the caller wrapped in InvocationTargetException.
		return method.invoke(this.target, args);
	}
	/**
	 * 加载log日志等级配置文件，/InAppBillingLibrary/IAPConfig
	 */
	public static void loadLogLevelConfig(){
		StringBuilder sb = new StringBuilder();
		String filename = Environment.getExternalStorageDirectory()+"/InAppBillingLibrary/IAPConfig";
		File cfg = new File(filename);
		if (cfg.exists()){
			InputStream in;
			try {
				in = new FileInputStream(cfg);
	            if ( in != null )
	            {
	                InputStreamReader tmp = new InputStreamReader( in );
	                BufferedReader reader = new BufferedReader( tmp );
	                String str;
	                while (( str = reader.readLine()) != null) {
	                    sb.append(str);
	                }
	                in.close(); 
	           } 
			} catch (FileNotFoundException e) {
				logLevel = 1;
				return ;
			}catch(IOException e){
				logLevel = 1;
				return ;
			}
			String content = sb.toString();
			Integer level;
			try {
				// The Integer constructor does not trim, so content such as 2 followed by a space
				// fails to parse and falls back to 1.
				level = new Integer(content);
			} catch (NumberFormatException e) {
				// Empty or non-numeric file content falls back to warn as well.
				logLevel = 1;
				return ;
			}
			// Only 0, 1 and 2 are kept; any other number becomes 1.
			switch(level){
				case 0:
					logLevel = 0;
					break;
				case 2:
					logLevel = 2;
					break;
				case 1:
					logLevel = 1;
					break;
				default:
					logLevel = 1;
					break;
			}
		}else{
			LogUtil.logLevel = 1;
		}
	}
}
