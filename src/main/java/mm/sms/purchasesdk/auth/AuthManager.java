/*
 * Local checks an order must pass before its SMS is sent. verifyXml accepts configuration text
 * only if the pull parser reads through to the end without an error. checkAuth takes the paycode,
 * app id, notice text and trade id from SdkConfig and writes them into the OrderParams. It also
 * builds the ExtraData rows, keyed Notice, Paycode and TradeID, that go with the order.
 */
package mm.sms.purchasesdk.auth;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.dialog.ResultEntry;
import mm.sms.purchasesdk.order.ExtraData;
import mm.sms.purchasesdk.order.OrderParams;
import mm.sms.purchasesdk.util.LogUtil;
import mm.sms.purchasesdk.util.SdkConfig;

/**
 * Checks the SDK configuration and authorises an order locally, before its SMS is sent.
 */
public class AuthManager {
	private static final String TAG = AuthManager.class.getSimpleName();

	/**
	 * @return the text to parse when it is a well-formed XML document, otherwise null
	 */
	public static String verifyXml(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// read to the end, so that any malformed part is found
			}
			return xml;
		} catch (Exception e) {
			LogUtil.error(TAG, "mmiap.xml is not well formed", e);
			return null;
		}
	}

	/**
	 * Fills the order's parameters and the rows its dialogs show. A paycode that is not all
	 * digits sets BILL_PAYCODE_ERR and returns false.
	 */
	public static boolean checkAuth(OrderParams p) {
		String paycode = SdkConfig.getPayCode();
		// The pattern needs one or more digits, so an empty paycode fails as well.
		if (paycode == null || !paycode.matches("[0-9]+")) {
			LogUtil.error(TAG, "invalid paycode " + paycode);
			PurchaseCode.setStatusCode(PurchaseCode.BILL_PAYCODE_ERR);
			return false;
		}
		// The order's fields are set only after the paycode passes, so a failed check leaves p
		// untouched.
		p.setPayCode(paycode);
		p.setAppId(SdkConfig.getAppId());
		p.setEnabled(true);
		ExtraData extras = new ExtraData();
		addRow(extras, "Notice", "", SdkConfig.getNoticeText());
		addRow(extras, "Paycode", "计费代码：", paycode);
		addRow(extras, "TradeID", "交易号：", SdkConfig.getTradeId());
		p.setExtras(extras);
		return true;
	}

	private static void addRow(ExtraData extras, String key, String label, String value) {
		ResultEntry row = new ResultEntry();
		row.key = key;
		row.label = label;
		row.mValue = value;
		// Each row is both registered by name and stored under the same key.
		extras.addName(key);
		extras.put(key, row);
	}
}
