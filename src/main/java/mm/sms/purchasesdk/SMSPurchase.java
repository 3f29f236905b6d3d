/*
 * Entry point of the SMS billing SDK, kept as one lazily created instance. The constructor starts
 * a task thread and a response HandlerThread and links them. Requests reach the task thread's
 * handler as messages carrying an OrderCallback, and results return to the response handler, which
 * dispatches by message type. smsInit and placeOrder check their arguments, take the SdkConfig
 * lock, store request state in SdkConfig and run the local init and config checks. Only then do
 * they post message 0 to the task thread; a failed check ends the request through the callback
 * instead.
 */
package mm.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Proxy;

import mm.sms.purchasesdk.dialog.DialogController;
import mm.sms.purchasesdk.util.SdkConfig;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SmsSender;

public class SMSPurchase {

	public static final String TAG = SMSPurchase.class.getSimpleName();

	private TaskThread taskThread;
	private HandlerThread responseThread;
	private Handler taskHandler;
	private Handler responseHandler;
	private static SMSPurchase instance;
	private SMSReceiver smsReceiver = null;

	/**
	 * 获取SMS计费对象
	 * @return
	 */
	public static SMSPurchase getInstance() {
		// The first call builds the instance, whose constructor starts both worker threads; later
		// calls return the same object.
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/**
	 * 设置应用信息。<br>
	 * 
	 * @param AppId,应用的ID；
	 * @param AppKey,计费的Key；
	 */
	public void setAppInfo(String AppId, String AppKey) {
		// Both credentials must be non-blank and are trimmed before storing; the checked Exception
		// leaves unchecked through sneakyThrow.
		if (AppId == null || AppKey == null || AppId.trim().length() == 0
				|| AppKey.trim().length() == 0) {
			throw sneakyThrow(new Exception("invalid app parameter, pls check it"));
		}
		LogUtil.loadLogLevelConfig();
		SdkConfig.setAppCredentials(AppId.trim(), AppKey.trim());
	}
	
	/**
	 * 设置应用信息。<br>
	 * 
	 * @param AppId,应用的ID；
	 * @param AppKey,计费的Key；
	 * @param skin
	 */
	public void setAppInfo(String AppId, String AppKey, int skin) {
		if (AppId == null || AppKey == null || AppId.trim().length() == 0
				|| AppKey.trim().length() == 0) {
			throw sneakyThrow(new Exception("invalid app parameter, pls check it"));
		}
		LogUtil.loadLogLevelConfig();
		SdkConfig.setAppCredentials(AppId.trim(), AppKey.trim());
		// The skin is passed on without a range check.
		SdkConfig.setSkin(skin);
	}

	/**
	 * SMSPurchase 构造函数
	 * 
	 */
	private SMSPurchase() {
		// The task thread is started and then initialized; its request handler is read only at the
		// end, after it has been given the response handler.
		taskThread = new TaskThread("purchase-task");
		taskThread.start();
		taskThread.init();

		// Result handling runs on this separate looper thread, so message 5, and with it
		// onBillingFinish and the listener, runs here.
		responseThread = new HandlerThread("Response-thread");
		responseThread.start();

		smsReceiver = new SMSReceiver();
		// 响应线程
		responseHandler = new Handler(responseThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				OrderCallback callback;
				int taskCode = 0;

				// Each message here is expected to carry the task code in arg1 and the request's
				// OrderCallback in obj; any other obj type fails the cast.
				taskCode = msg.arg1;
				callback = (OrderCallback) msg.obj;
				switch (msg.what) {

				case 0:
					PurchaseInternal.onInitResult(taskHandler, responseHandler,
							callback, taskCode);
					break;

				// The receiver's finished flag is cleared before the order result is handled.
				case 2:
					SMSReceiver.receiverFinished = false;
					PurchaseInternal.notifyOrderResult(taskHandler,responseHandler, callback, taskCode);
					break;

				// Final step of an order: the receiver registered in placeOrder is unregistered,
				// then the callback finishes billing and calls the listener.
				case 5:
					unregisterReceiver(SdkConfig.getContext());
					System.out.println("SMSPurchase() code ="
							+ callback.getResultCode());
					callback.onBillingFinish();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The response handler goes to the task thread first, so its results have a target; then
		// the task handler used for posting requests is read.
		taskThread.setCallbackHandler(responseHandler);
		taskHandler = taskThread.getRequestHandler();
	}

	/**
	 * 参考PurchaseCode获取返回值的描述
	 * 
	 * @param code
	 * @return 返回code的描述
	 */
	public static String getDescription(int code) {
		return PurchaseCode.getDescription(code);
	}

	/**
	 * 参考PurchaseCode获取返回值的内容
	 * 
	 * @param code
	 * @return 返回code的内容
	 */
	public static String getReason(int code) {
		return PurchaseCode.getReason(code);
	}

	public synchronized void smsInit(Context context,
			OnSMSPurchaseListener listener) {
		// Only an Activity is accepted; it is stored in SdkConfig for the rest of the request.
		if (context == null || !(context instanceof Activity))
			throw sneakyThrow(new Exception(
					"Context Object is null or "
							+ "Context Object is not instance of Activity"));

		if (listener == null)
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));

		// 是否有订购在执行，如果有提示信息
		if (SdkConfig.tryLock(0)) {
			// A true result from tryLock means another request is already in progress: the user
			// sees a toast, and the listener is never called for this attempt.
			Toast.makeText(context, "尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		SdkConfig.setContext(context);
		OrderCallback callback = new OrderCallback(logged(listener), taskHandler, responseHandler);
		if (smsReceiver == null)
			smsReceiver = new SMSReceiver();
		SdkConfig.initScreen();
		int errcode = 0;
		if ((errcode = PurchaseInternal.initialize(context)) != 0)
		{
			callback.onInitFinish(errcode);
			return;
		}
		// initialize reports success as 0, but validateConfig reports it as INIT_OK (1000); either
		// failure goes to onInitFinish with its code and never reaches the task thread.
		if ((errcode = PurchaseInternal.validateConfig(context)) != PurchaseCode.INIT_OK)
		{
			callback.onInitFinish(errcode);
			return;
		}
		// When the config check returns INIT_NO_ACTIVE (1104), a splash dialog is shown and, if
		// confirm is enabled, the device and app identifiers go to IdentifyApp.saveSMS; the init
		// message is posted in both cases.
		if (new SmsSender().checkConfigFile() == PurchaseCode.INIT_NO_ACTIVE) {
			DialogController.getInstance().showSplashDialog(taskHandler,
					responseHandler, callback);
			if (SdkConfig.getConfirmEnabled()) {
				IdentifyApp.saveSMS(SdkConfig.getServiceCode(),
						SdkConfig.getImei(), SdkConfig.getImsi(),
						SdkConfig.getAppId(), SdkConfig.getDataFilePath());
			}
		}
		Message msg = taskHandler.obtainMessage();
		msg.what = 0;
		msg.obj = callback;
		msg.sendToTarget();
	}

	/**
	 * 根据订单的类型进行订单处理，订单默认参数如下：<br>
	 * orderCount = 1, isPlural = false
	 * 
	 * @param context
	 *            安卓环境，调用该方法的上下文;
	 * @param paycode
	 *            计费的计费代码，
	 * @param listener
	 *            订购结果的监听器，OnPurchaseListener。
	 */

	public void smsOrder(Context context, String paycode,
			OnSMSPurchaseListener listener) {
		placeOrder(context, paycode, 1, false, listener, null);
	}

	/***
	 * 带用户数据的订购<br>
	 * 
	 * @param context
	 * @param code
	 *            计费的计费代码
	 * @param listener
	 * @param userData
	 *            用户数据，长度不超过16
	 */
	public void smsOrder(Context context, String code,
			OnSMSPurchaseListener listener, String userData) {
		placeOrder(context, code, 1, false, listener, userData);
	}

	private synchronized void placeOrder(Context context, String paycode,
			int orderCount, boolean isPlural, OnSMSPurchaseListener listener, String UserData) {
		LogUtil.verbose(TAG, "enter order ");
		if (context == null || !(context instanceof Activity))
			throw sneakyThrow(new Exception(
					"Context Object is null or "
							+ "Context Object is not instance of Activity"));

		// The sent/delivered receiver is registered before the remaining checks and the lock;
		// message 5 on the response handler unregisters it when billing finishes.
		registerReceiver(context);

		if (listener == null)
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));

		if (paycode == null || paycode.trim().length() == 0)
			throw sneakyThrow(new Exception("Paycode is null"));
		if (orderCount <= 0)
			throw sneakyThrow(new Exception("orderCout must be greater than 0 "));

		// 增加UserData参数长度的检测
		if (UserData != null && UserData.trim().length() > 16) {
			// The limit applies to the trimmed text, but the message reports the untrimmed length:
			// 17 letters after trimming throws, while 16 letters padded with spaces passes.
			throw sneakyThrow(new Exception(
					"UserData Error! UserData's length must be less than 16."
							+ "You have input " + UserData.length() + " bytes"));
		}
		// 是否有订购在执行，如果有提示信息
		if (SdkConfig.tryLock(2)) {
			Toast.makeText(context, "尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		LogUtil.verbose(TAG, "enter order 1");
		SdkConfig.setContext(context);
		SdkConfig.setPayCode(paycode);
		// A null UserData is stored as an empty string rather than null.
		if (UserData == null)
			SdkConfig.setUserData("");
		else
			SdkConfig.setUserData(UserData);
		// orderCount is stored as the channel type; both smsOrder overloads pass 1, and isPlural
		// is not read in this method.
		SdkConfig.setChannelType(orderCount);
		SdkConfig.initScreen();
		OrderCallback callback = new OrderCallback(logged(listener), taskHandler, responseHandler);
		if (smsReceiver == null)
			smsReceiver = new SMSReceiver();
		int errcode;
		// Unlike smsInit, a failed check here goes through showDialog with the code instead of
		// onInitFinish.
		if ((errcode = PurchaseInternal.initialize(context)) != 0) {
			callback.showDialog(errcode, null);
			return;
		}
		if ((errcode = PurchaseInternal.validateConfig(context)) != PurchaseCode.INIT_OK) {
			callback.showDialog(errcode, null);
			return;
		}
		// 生成订单
		SdkConfig.setTradeId(SdkConfig.generateTransactionId());
		// 发送消息，初始化结束
		Message msg = taskHandler.obtainMessage();
		// A new transaction id was stored just before this; message 0 with the callback is the
		// same request type that smsInit posts.
		msg.what = 0;
		msg.obj = callback;
		msg.sendToTarget();
		LogUtil.verbose(TAG, "leave order ");
	}

	public void registerReceiver(Context context) {
		IntentFilter actionFilter = new IntentFilter(SMSReceiver.sendAction);
		actionFilter.addAction(SMSReceiver.deliveredAction);
		// The one shared smsReceiver listens for both the sent and delivered actions defined by
		// SMSReceiver.
		context.registerReceiver(smsReceiver, actionFilter);
	}

	public void unregisterReceiver(Context context) {
		if (smsReceiver == null) {
			smsReceiver = new SMSReceiver();
		}
		context.unregisterReceiver(smsReceiver);
	}

	// Every call to the app's listener goes through LogUtil, which logs it first.
	private static OnSMSPurchaseListener logged(OnSMSPurchaseListener listener) {
		// The proxy implements only OnSMSPurchaseListener, with a LogUtil built around the real
		// listener as its InvocationHandler.
		return (OnSMSPurchaseListener) Proxy.newProxyInstance(
				OnSMSPurchaseListener.class.getClassLoader(),
				new Class[] { OnSMSPurchaseListener.class }, new LogUtil(listener));
	}

	// 抛出未声明的受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so a checked Exception leaves without a throws
		// clause; the RuntimeException return type lets callers write throw sneakyThrow(...),
		// which ends the branch for the compiler even though nothing is returned.
		throw (T) thrown;
	}
}
