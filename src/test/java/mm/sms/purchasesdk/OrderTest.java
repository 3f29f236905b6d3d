/*
 * Drives smsOrder through its dialogs as a user would: confirm and send, a failed or unanswered
 * SMS, cancelling with the back button, refused paycodes and user data, and the layout chosen for
 * each skin and orientation. setUp writes MMIAP and sets app info but never calls smsInit, so
 * every order starts straight from smsOrder. The SMS goes out through Robolectric's
 * ShadowSmsManager, and a test answers it by sending the captured sent intent with a result code,
 * which decides the result dialog and billing code that follow.
 */
package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.sms.purchasesdk.view.ScrollItemView;

import mm.sms.purchasesdk.dialog.DialogResources;
import mm.sms.purchasesdk.dialog.ViewNode;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends SdkTestSupport {
	/**
	 * InitTest uses this text too; its copy without the channel element gives 1200 there.
	 */
	static final String MMIAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><ProgramId>12345678</ProgramId>"
			+ "<channel>1000000001</channel><Channelcode>300000</Channelcode></data>";

	Activity activity;
	Recorder listener = new Recorder();

	@Before
	public void setUp() throws Exception {
		resetSdk();
		writeMmiap(MMIAP);
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		activity = activityWithSim(CMCC_IMSI);
	}

	/**
	 * The paycode has to be shown in the confirm dialog, and the sending dialog has to appear
	 * before the SMS, so a missing step fails here rather than later.
	 */
	ShadowSmsManager.TextSmsParams confirmAndSend(String paycode) throws Exception {
		Dialog purchase = dialogWith("确认支付");
		assertTrue(texts(purchase).toString(), texts(purchase).contains("计费代码：" + paycode));
		tap(purchase, "确认支付");
		dialogWith("正在发送支付请求");
		return waitForSms();
	}

	static ShadowSmsManager.TextSmsParams waitForSms() throws InterruptedException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Up to 100 rounds of 50 ms, since the SMS is sent from another thread after the tap; null
		// after about five seconds.
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) Thread.sleep(50);
		return sms.getLastSentTextMessageParams();
	}

	@Test
	public void confirmedOrderSendsSmsAndEndsWith1001() throws Exception {
		SMSPurchase.getInstance().smsOrder(activity, "30000000000101", listener, "user01");
		dialogWith("确认支付");
		// The second order is refused with the busy toast and gets no listener call, since the
		// only billing code read afterwards is 1001.
		SMSPurchase.getInstance().smsOrder(activity, "30000000000199", listener);
		assertEquals("尊敬的用户，已有其他支付请求正在发送。", ShadowToast.getTextOfLatestToast());
		ShadowSmsManager.TextSmsParams sms = confirmAndSend("30000000000101");
		assertEquals("1065842410", sms.getDestinationAddress());
		// The tail after the last # is taken from the text itself, so for a text ending in
		// #user01#ABC the check compares against #user01#ABC and only tests where the user data
		// sits.
		assertTrue(sms.getText().endsWith("#user01#" + sms.getText().substring(sms.getText().lastIndexOf('#') + 1)));
		// RESULT_OK on the sent intent leads to the success dialog and 1001.
		sms.getSentIntent().send(Activity.RESULT_OK);
		tap(dialogWith("支付成功"), "确定");
		Object[] billing = listener.nextBilling();
		assertEquals(1001, billing[0]);
		HashMap info = (HashMap) billing[1];
		assertEquals("30000000000101", info.get("Paycode"));
		// The trade id given to the listener must be one of the SMS's #-separated fields.
		assertTrue(sms.getText().contains("#" + info.get("TradeID") + "#"));
	}

	@Test
	public void failedSendGives1213AndTheFailDialog() throws Exception {
		SMSPurchase.getInstance().smsOrder(activity, "30000000000101", listener);
		// A generic failure result gives 1213 and an empty info map, unlike the null map of a
		// cancel.
		confirmAndSend("30000000000101").getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		Dialog fail = dialogWith("支付失败");
		assertTrue(texts(fail).toString(), texts(fail).contains(PurchaseCode.getDescription(1213)));
		tap(fail, "确定");
		Object[] billing = listener.nextBilling();
		assertEquals(1213, billing[0]);
		assertTrue(((HashMap) billing[1]).isEmpty());
	}

	@Test
	public void noAnswerGives1214AfterTheTimeout() throws Exception {
		SMSPurchase.getInstance().smsOrder(activity, "30000000000101", listener);
		confirmAndSend("30000000000101");
		long start = System.currentTimeMillis();
		Dialog result = null;
		// With no answer on the sent intent, the SDK's own timeout must end the order; dialogWith
		// gives up after about ten seconds, so the loop retries it for up to 40 seconds.
		while (result == null && System.currentTimeMillis() - start < 40000) {
			try {
				result = dialogWith("支付成功");
			} catch (AssertionError notYet) {
			}
		}
		// More than 25 seconds must have passed, so the result came from the timeout; it shows in
		// the dialog with the success title yet carries 1214 and the paycode.
		assertTrue(System.currentTimeMillis() - start > 25000);
		tap(result, "确定");
		Object[] billing = listener.nextBilling();
		assertEquals(1214, billing[0]);
		assertEquals("30000000000101", ((HashMap) billing[1]).get("Paycode"));
	}

	@Test
	public void userDataOver16CharactersThrows() {
		try {
			// 17 characters, one over the limit; the refusal is a thrown exception, not a listener
			// call.
			SMSPurchase.getInstance().smsOrder(activity, "30000000000101", listener, "12345678901234567");
			fail("long user data is refused");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().startsWith("UserData Error!"));
		}
	}

	@Test
	public void nonDigitPaycodeGives1209InTheFailDialogOfEachSkin() throws Exception {
		// Each skin from 1 to 3 has its own folder, mmiap/01 to mmiap/03; the letter in the
		// paycode gets 1209 before any SMS is sent.
		for (int skin = 1; skin <= 3; skin++) {
			SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01", skin);
			SMSPurchase.getInstance().smsOrder(activity, "3000000000A1", listener);
			Dialog fail = dialogWith("支付失败");
			// For skin 2 the expected name is mmiap/02/vertical/failresultdialog.xml.
			assertEquals("mmiap/0" + skin + "/vertical/failresultdialog.xml", DialogResources.failDialogXml);
			assertTrue(texts(fail).contains(PurchaseCode.getDescription(1209)));
			tap(fail, "确定");
			assertEquals(1209, listener.nextBilling()[0]);
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeUsesTheHorizontalLayouts() throws Exception {
		SMSPurchase.getInstance().smsOrder(activity, "30000000000101", listener);
		dialogWith("确认支付");
		assertEquals("mmiap/03/horizontal/purchasedialog.xml", DialogResources.purchaseDialogXml);
	}

	@Test
	public void aLayoutsScrollViewTakesItsWidthNotItsWeight() {
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("stytle", "ScrollView");
		attributes.put("width", "fill_parent");
		attributes.put("height", "wrap_content");
		attributes.put("weight", "1");
		ViewNode node = new ViewNode();
		node.loadAttributes(attributes);
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT: the fill_parent width is kept although a
		// weight of 1 is given.
		assertEquals(-1, new ScrollItemView(node, activity).createView().getLayoutParams().width);
	}

	@Test
	public void backOpensSavingDialogWhoseBackReturnsAndConfirmCancelsWith1201() throws Exception {
		SMSPurchase.getInstance().smsOrder(activity, "30000000000101", listener);
		tap(dialogWith("确认支付"), "返回");
		Dialog saving = dialogWith("您确定要取消本次支付吗？");
		// Continue closes only the cancel question; the purchase dialog is then looked up again by
		// its text.
		tap(saving, "继续支付");
		assertFalse(saving.isShowing());
		tap(dialogWith("确认支付"), "返回");
		tap(dialogWith("您确定要取消本次支付吗？"), "确定取消");
		Object[] billing = listener.nextBilling();
		assertEquals(1201, billing[0]);
		// A cancel hands the listener null as the info map.
		assertNull(billing[1]);
	}
}
