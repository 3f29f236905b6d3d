/*
 * Performs one-time SDK setup and hands init and order results back to the caller's callback.
 * initialize fills the shared SdkConfig from the context, a device check and a bundled XML config,
 * and falls back to test mode when that XML is missing or fails verification. It sets the static
 * initialized flag only on success paths. onInitResult and notifyOrderResult receive result codes
 * from the task thread. The first either reports to the listener or queues an auth request back on
 * the task handler; the second picks the dialog to show and then reports timing stats.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import mm.sms.purchasesdk.analytics.PayStats;
import mm.sms.purchasesdk.auth.AuthManager;
import mm.sms.purchasesdk.dialog.DialogController;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.fingerprint.LibraryIdentifier;
import mm.sms.purchasesdk.resource.ResourceReader;
import mm.sms.purchasesdk.util.ContextInfo;
import mm.sms.purchasesdk.util.DeviceCheck;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.LogWriter;
import mm.sms.purchasesdk.util.SdkConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PurchaseInternal
{
    private static final String TAG = PurchaseInternal.class.getSimpleName();

    /**
     * Set only after a successful or test-mode initialization, so a parse error or a not-ready
     * config leaves it false and a later call tries again.
     */
    private static boolean initialized = false;

    /**
     * api:支付应用初始化
     * 
     */
    public static int initialize(Context context) {
        // Repeated calls return 0 at once without re-reading the config, so XML changes after the
        // first success are not picked up.
        if(initialized) {
            return 0;
        }
        LogWriter.setPackageName(context.getPackageName());
        SdkConfig.setContextInfo(ContextInfo.read(context));
        SdkConfig.setSupported(Boolean.valueOf(DeviceCheck.isSupported(context)));
        LibraryIdentifier.init();
        String xmlContent = ResourceReader.loadMmiapXml();

        // No bundled XML: switch to test mode, but still pass through the readiness check at the
        // end rather than returning here.
        if(null == xmlContent) {
            SdkConfig.setTestMode(true);
        } else {
            String checkRet = AuthManager.verifyXml(xmlContent);
            // A null or blank verification result also means test mode, and this path marks the
            // SDK initialized without consulting SdkConfig.isReady().
            if(null==checkRet || 0 >= checkRet.trim().length()) {
                SdkConfig.setTestMode(true);
                initialized = true;
                return 0;
            } else {
                SdkConfig.setTestMode(false);
                // Each recognised tag adds its own weight: ProgramId adds 1 and channel adds 2,
                // while Channelcode adds nothing and is therefore optional.
                int readItemCount = 0;
                XmlPullParser parser;
                try {
                    parser = XmlPullParserFactory.newInstance().newPullParser();
                    byte[] inputBytes = xmlContent.getBytes();
                    parser.setInput(new ByteArrayInputStream(inputBytes),
                            "utf-8"); //设置输入流
                    int eventType = parser.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT) {
                        String nodeName;
                        switch(eventType) {
                            case XmlPullParser.START_TAG:
                                nodeName = parser.getName();
                                if("ProgramId".equals(nodeName)) {
                                    // nextText() consumes the element text and leaves the parser
                                    // on the END_TAG, so the next() at the bottom of the loop
                                    // moves past it.
                                    String aProgramId = parser.nextText();
                                    LogUtil.verbose(TAG, "aProgramId = "
                                            + aProgramId);
                                    SdkConfig.setProgramId(IdentifyApp.decryptPapaya(aProgramId));
                                    LogUtil.verbose(TAG, "aProgramId = "
                                            + IdentifyApp.decryptPapaya(aProgramId));
                                    readItemCount += 1;
                                } else if("channel".equals(nodeName)) {
                                    String achannel = parser.nextText();
                                    LogUtil.verbose(TAG, "achannel = " + achannel);
                                    SdkConfig.setChannelId(achannel);
                                    readItemCount += 2;
                                } else if("Channelcode".equals(nodeName)) {
                                    String aChannelcode = parser.nextText();
                                    LogUtil.verbose(TAG, "aChannelcode = " + aChannelcode);
                                    SdkConfig.setChannelCode(IdentifyApp.decryptPapaya(aChannelcode));
                                    LogUtil.verbose(TAG, "aProgramId = "
                                            + IdentifyApp.decryptPapaya(aChannelcode));
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                    // ProgramId and channel must both be present
                    if(1 + 2 != readItemCount) {
                        return PurchaseCode.BILL_XML_PARSE_ERR;
                    }
                } catch(XmlPullParserException ex) {
                    LogUtil.error(TAG, "failed to read mmiap.xml excepiton. ", ex);
                    return PurchaseCode.BILL_XML_PARSE_ERR;
                } catch(IOException ioe) {
                    LogUtil.error(TAG, "failed to read mmiap.xml. io excetion ", ioe);
                    return PurchaseCode.BILL_XML_PARSE_ERR;
                }

            }
        }
        // Reached both in test mode without XML and after a successful parse; isReady decides
        // between INIT_NOT_CMCC and success.
        if(!SdkConfig.isReady()) {
            return PurchaseCode.INIT_NOT_CMCC;
        }
        initialized = true;
        return 0;
    }

    /**
     * 检测配置文件合法性
     *
     * @return 合法为1000,否则依据错误信息返回相应错误码
     */
    public static int validateConfig(Context context)
    {
        // Both credentials must be non-blank; whitespace-only values count as missing and return
        // PARAMETER_ERR before anything is written back.
        String appId = SdkConfig.getAppId();
        String appKey = SdkConfig.getAppKey();
        if(null == appId || appId.trim().length() == 0) {
            LogUtil.error("PurchaseInternal", "appid is null");
            return PurchaseCode.PARAMETER_ERR;
        }
        if(null == appKey || appKey.trim().length() == 0) {
            LogUtil.error("PurchaseInternal", "appkey is null");
            return PurchaseCode.PARAMETER_ERR;
        }
        // On success the credentials are stored back and the device-support flag is refreshed
        // before INIT_OK is returned.
        SdkConfig.setAppCredentials(appId, appKey);
        SdkConfig.setSupported(Boolean.valueOf(DeviceCheck.isSupported(context)));
        return PurchaseCode.INIT_OK;
    }

    /**
     * 初始化请求处理
     */
    public static void onInitResult(Handler taskHandler, Handler responseHandler,
            final OrderCallback respListener, int resultCode) {
        // Stats are closed and reported before dispatch, whatever lockOwner holds, including
        // values not matched below.
        PayStats.setEndTime();
        PayStats.reportEvent();
        // lockOwner selects the follow-up: 0 reports straight to the listener, 2 continues with an
        // auth request, and any other value sends nothing to the listener.
        switch(SdkConfig.lockOwner) {
            case 0:
                // When the config is not ready but enabled, the listener gets INIT_OK whatever
                // resultCode is; otherwise resultCode passes through unchanged.
                if(!SdkConfig.isReady() && SdkConfig.isEnabled()) {
                    respListener.onInitFinish(PurchaseCode.INIT_OK);
                } else {
                    respListener.onInitFinish(resultCode);
                }
                break;
            case 2:
                // Whatever resultCode is, a what 2 message with arg1 0 is queued, which TaskThread
                // handles as an auth-only request carrying the same listener.
                if(PurchaseCode.INIT_OK == resultCode) {
                    Message msg = taskHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = respListener;
                    msg.arg1 = 0;
                    msg.sendToTarget();
                } else {
                    Message msg = taskHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = respListener;
                    msg.arg1 = 0;
                    msg.sendToTarget();
                }
                break;
        }
    }

    /**
     * 计费请求处理
     */
    public static void notifyOrderResult(Handler taskHandler, Handler responseHandler,
            final OrderCallback respListener, int resultCode) {
        // Stored first so the code is visible through SdkConfig while the callbacks below run.
        SdkConfig.setResultCode(resultCode);
        // Both success codes give the listener a map holding the current pay code and trade id,
        // read from SdkConfig.
        if(PurchaseCode.ORDER_OK == resultCode
                || PurchaseCode.ORDER_OK_TIMEOUT == resultCode) {
            HashMap paycodeTradeID = new HashMap();
            paycodeTradeID.put("Paycode", SdkConfig.getPayCode());
            paycodeTradeID.put("TradeID", SdkConfig.getTradeId());
            respListener.showDialog(resultCode, paycodeTradeID);
        } else if(PurchaseCode.BILL_NOORDER == resultCode) {
            DialogController.getInstance().showPurchaseDialog(taskHandler, responseHandler, respListener,
                    TaskThread.getOrderParams());
        } else {
            // On failure the listener gets an empty map if the last request was an order, and null
            // otherwise, so it must handle both.
            HashMap paycodeTradeID = null;
            if(TaskThread.isOrderMode()) {
                paycodeTradeID = new HashMap();
            }
            LogUtil.error("PurchaseInternal", " order fail =" + resultCode);
            respListener.showDialog(resultCode, paycodeTradeID);
        }
        PayStats.setEndTime();
        PayStats.reportEvent();
    }

}
