/*
 * Builds the billing SMS text from values in SdkConfig and sends it, after registering the
 * caller's result message with SMSReceiver so the outcome can be routed back to that message.
 */
package mm.sms.purchasesdk.order;

import android.os.Message;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SmsSender;
import mm.sms.purchasesdk.util.ClientInfo;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

public class SmsOrderSender
{
    static final String TAG = SmsOrderSender.class.getSimpleName();

    /**
     * api:短信发送
     *
     * @param pParams 计费参数
     * 
     */
    public static void sendOrderSms(OrderParams pParams, Message pMsg) {
        SmsSender sender = new SmsSender();
        // Registered before any value is read or encoded.
        SMSReceiver.setResultMessage(pMsg);
        // Each numeric id is stripped of symbols, parsed as a long and re-encoded in base 36.
        // Long.parseLong throws NumberFormatException when what remains is empty, not decimal or
        // over the long range (more than 19 digits), and the exception propagates to the task
        // thread.
        String programid = SdkConfig.encodeBase36(Long.parseLong(SdkConfig
                .stripSymbols(SdkConfig.getProgramId())));
        LogUtil.error(TAG, "programid =" + programid);
        String channelid = SdkConfig.encodeBase36(Long.parseLong(SdkConfig
                .stripSymbols(SdkConfig.getChannelId())));
        LogUtil.error(TAG, "channelid =" + channelid);
        String papayaIMEI = SdkConfig.encodeBase36(Long.parseLong(SdkConfig
                .stripSymbols(SdkConfig.getImei())));
        String papayaIMSI = SdkConfig.encodeBase36(Long.parseLong(SdkConfig
                .stripSymbols(SdkConfig.getImsi())));
        String papayaPaycode = SdkConfig.encodeBase36(Long.parseLong(SdkConfig
                .stripSymbols(SdkConfig.getPayCode())));
        LogUtil.error(TAG, "paycode =" + papayaPaycode);
        // The timestamp, trade id, app key, client info and user data go into the body without the
        // base-36 step.
        String papayaTimeStamp = SdkConfig.getTimeStamp();
        String userdata = SdkConfig.getUserData();
        LogUtil.error(TAG, "userdata =" + userdata);

        LogUtil.error(TAG, "userdata =" + userdata);

        String amessage =
                IdentifyApp.SMSOrderContent(papayaTimeStamp,
                        programid, channelid,
                        papayaPaycode, SdkConfig
                                .getTradeId(),
                        SdkConfig.getAppKey(), papayaIMEI, papayaIMSI,
                        ClientInfo.getClientInfo(), userdata);
        LogUtil.error(TAG, "amessage =" + amessage);
        // The same message goes to the sender as well as to the receiver registered above.
        sender.sendMessage(amessage, pMsg);
    }
}
