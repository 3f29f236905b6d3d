/*
 * Background HandlerThread that runs SDK requests off the caller's thread. Requests arrive on
 * requestHandler as messages whose obj is the OrderCallback: what 0 runs init, what 2 runs auth or
 * an SMS order depending on arg1, and what 7 just reports INIT_OK. Each step posts its outcome to
 * callbackHandler with what 0 or 2, the result code in arg1 and the same callback, so
 * setCallbackHandler must be called before requests are handled. The order params and order-mode
 * flag are static and read by PurchaseInternal.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.chinaMobile.MobileAgent;

import mm.sms.purchasesdk.analytics.PayStats;
import mm.sms.purchasesdk.auth.AuthManager;
import mm.sms.purchasesdk.order.OrderParams;
import mm.sms.purchasesdk.order.SmsOrderSender;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

public class TaskThread extends HandlerThread
{
    Handler requestHandler;
    Handler callbackHandler;
    /**
     * Cleared at the start of every handled message and set only for an order request, so it
     * reflects the latest request.
     */
    private static boolean orderMode = false;
    /**
     * Created lazily by the first auth and reused by later auths; order() passes whatever instance
     * is there.
     */
    private static OrderParams orderParams;

    public static OrderParams getOrderParams() {
        return orderParams;
    }

    public static boolean isOrderMode() {
        return orderMode;
    }

    public TaskThread(String name) {
        super(name);
    }

    public void setCallbackHandler(Handler pHandler) {
        this.callbackHandler = pHandler;
    }

    /**
     * getLooper() yields the looper only once the thread has been started, so this must run after
     * start().
     */
    public void init() {
        this.requestHandler = new Handler(this.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                OrderCallback aOrderCallback = (OrderCallback)msg.obj;
                LogUtil.verbose("TaskThread", "ReqHandler Handler id:"
                        + Thread.currentThread().getId());
                LogUtil.verbose("TaskThread", "ReqHandler Handler name:"
                        + Thread.currentThread().getName());
                orderMode = false;
                switch(msg.what) {
                    case 0:
                        init(aOrderCallback);
                        break;
                    case 2:
                        LogUtil.verbose("TaskThread", "ORDER_REQUEST ");
                        // arg1 0 means authentication only; any other value sends the order SMS.
                        int authenOnly = msg.arg1;
                        msg.getData();
                        // -1 marks the result as pending until a handler reports one.
                        SdkConfig.setResultCode(-1);
                        if(0 == authenOnly) {// 只是鉴权
                            auth(aOrderCallback);
                        } else {// 计费
                            orderMode = true;
                            order(aOrderCallback);
                        }
                        break;
                    case 7:
                        sendResult(aOrderCallback, PurchaseCode.INIT_OK);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public Handler getRequestHandler() {
        // Builds the handler lazily, so callers may skip an explicit init() once the thread is
        // running.
        if(null == requestHandler) {
            this.init();
        }
        return requestHandler;

    }

    private void init(OrderCallback aOrderCallback) {
        LogUtil.verbose("TaskThread", "init() called");
        MobileAgent.init(SdkConfig.getContext(), SdkConfig.getAppId(),
                SdkConfig.getChannelId());
        // Marks stats stage 1 and its start time, then always replies INIT_OK with what 0.
        PayStats.stage = 1;
        PayStats.setStartTime();

        SdkConfig.setResultCode(-1);

        Message msg = this.callbackHandler.obtainMessage();
        msg.what = 0;
        msg.obj = aOrderCallback;
        msg.arg1 = PurchaseCode.INIT_OK;
        msg.sendToTarget();

    }

    private void sendResult(OrderCallback aOrderCallback, int pStatusCode) {
        Message msg = this.callbackHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = pStatusCode;
        msg.obj = aOrderCallback;
        msg.sendToTarget();
    }

    private void auth(OrderCallback aOrderCallback) {
        LogUtil.verbose(TaskThread.class.getSimpleName(), " enter auth  ");
        if(null == orderParams) {
            orderParams = new OrderParams();
        }
        PayStats.stage = 2;
        PayStats.setStartTime();
        // On success the status is forced to BILL_NOORDER, which makes the callback side open the
        // purchase dialog; on failure the status code left by checkAuth is forwarded. Both replies
        // use what 2.
        if(AuthManager.checkAuth(orderParams)) {
            PurchaseCode.setStatusCode(PurchaseCode.BILL_NOORDER);
            Message msg = this.callbackHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = PurchaseCode.getStatusCode();
            msg.obj = aOrderCallback;
            msg.sendToTarget();
            return;
        } else {
            LogUtil.error(TaskThread.class.getSimpleName(), "AuthManager checkAuth ret = null."
                    + "code=" + PurchaseCode.getStatusCode());
            Message msg = this.callbackHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = PurchaseCode.getStatusCode();
            msg.obj = aOrderCallback;
            msg.sendToTarget();
        }
    }

    private void order(OrderCallback aOrderCallback) {
        LogUtil.verbose(TaskThread.class.getSimpleName(), " enter order  ");
        SdkConfig.setResetFlag(Boolean.valueOf(false));
        // The reply is built here but not sent; it is handed to SmsOrderSender with arg1 fixed at
        // the status code of this moment.
        Message msg = this.callbackHandler.obtainMessage();
        msg.what = 2;
        msg.arg1 = PurchaseCode.getStatusCode();
        msg.obj = aOrderCallback;
        SmsOrderSender.sendOrderSms(orderParams, msg);

    }
}
