/*
 * Tests smsInit: the argument checks in setAppInfo, the init code the listener gets for each SIM
 * and mmiap.xml case, the splash dialog and activation file of a first init, and a second init
 * while one is running. Each test starts from resetSdk(), which also removes mmiap.xml. Codes are
 * taken from the Recorder's queue one at a time, so an extra or missing callback shows up as a
 * wrong or missing code.
 */
package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mm.sms.purchasesdk.util.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestSupport {
	/**
	 * JUnit makes a new test instance for each test, so the recorder's queues always start empty.
	 */
	Recorder r = new Recorder();

	@Before
	public void setUp() throws Exception {
		resetSdk();
	}

	@Test
	public void blankAppInfoThrowsAndNonCmccSimAnswers1105() throws Exception {
		try {
			SMSPurchase.getInstance().setAppInfo(" ", "key");
			fail("a blank id is refused");
		} catch (Exception expected) {
			// Only the blank id's message is checked; the blank key below, given with skin 1, just
			// has to throw.
			assertEquals("invalid app parameter, pls check it", expected.getMessage());
		}
		try {
			SMSPurchase.getInstance().setAppInfo("300000000001", "", 1);
			fail("a blank key is refused");
		} catch (Exception expected) {
		}
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		// activityWithSim takes the first five digits, 46001, as the operator, unlike 46000 from
		// CMCC_IMSI.
		SMSPurchase.getInstance().smsInit(activityWithSim("460011234567890"), r);
		assertEquals(1105, r.nextInit());
	}

	@Test
	public void firstInitShowsSplashAndWritesActivationNextDoesNot() throws Exception {
		writeMmiap(OrderTest.MMIAP);
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		Activity a = activityWithSim(CMCC_IMSI);
		SMSPurchase.getInstance().smsInit(a, r);
		dialogWith("中国移动话费支付");
		assertEquals(1000, r.nextInit());
		// A first init leaves Files/mobile.so under the app's data dir; the second init shows no
		// new dialog, which the equal dialog count checks.
		assertTrue(new File(a.getApplicationInfo().dataDir + "/Files/mobile.so").exists());
		int shown = ShadowDialog.getShownDialogs().size();
		SMSPurchase.getInstance().smsInit(a, r);
		assertEquals(1000, r.nextInit());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void mmiapWithoutChannelGives1200AndMissingAppInfo1101() throws Exception {
		Activity a = activityWithSim(CMCC_IMSI);
		// An mmiap.xml without a channel element gives 1200 even though no app info is set; with
		// the channel added, init stops at the missing app info with 1101.
		writeMmiap("<data><ProgramId>12345678</ProgramId><Channelcode>300000</Channelcode></data>");
		SMSPurchase.getInstance().smsInit(a, r);
		assertEquals(1200, r.nextInit());
		writeMmiap(OrderTest.MMIAP);
		SMSPurchase.getInstance().smsInit(a, r);
		assertEquals(1101, r.nextInit());
	}

	@Test
	public void withoutMmiapTheSdkRunsAsSelfTest() throws Exception {
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		Activity a = activityWithSim(CMCC_IMSI);
		// Without mmiap.xml, init still gives 1000, the purchase dialog's title marks self-test,
		// and the SMS is still sent.
		SMSPurchase.getInstance().smsInit(a, r);
		assertEquals(1000, r.nextInit());
		SMSPurchase.getInstance().smsOrder(a, "30000000000101", r);
		Dialog purchase = dialogWith("短信支付(自测试)");
		tap(purchase, "确认支付");
		assertTrue(OrderTest.waitForSms().getText().contains("#1NJCHR#"));
	}

	@Test
	public void secondInitWhileOneRunsShowsToast() throws Exception {
		writeMmiap(OrderTest.MMIAP);
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		Activity a = activityWithSim(CMCC_IMSI);
		// SdkConfig.unlock is synchronized on the class: holding it keeps the first init running
		synchronized (SdkConfig.class) {
			SMSPurchase.getInstance().smsInit(a, r);
			// The second call finds the lock taken and answers with the busy toast instead of a
			// listener call.
			SMSPurchase.getInstance().smsInit(a, r);
		}
		assertEquals("尊敬的用户，已有其他支付请求正在发送。", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, r.nextInit());
		// Only one init code may arrive once the lock is released, so the queue must then be
		// empty.
		assertFalse(r.init.size() > 0);
	}

	@Test
	public void initAgainAfterAFailedInitAndAfterAnOrderFindsItsDialogs() throws Exception {
		writeMmiap(OrderTest.MMIAP);
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		SMSPurchase.getInstance().smsInit(activityWithSim("460011234567890"), r);
		assertEquals(1105, r.nextInit());
		Activity b = activityWithSim(CMCC_IMSI);
		// A failed init on another activity must not keep b's first init from showing the splash.
		SMSPurchase.getInstance().smsInit(b, r);
		dialogWith("中国移动话费支付");
		assertEquals(1000, r.nextInit());
		SMSPurchase.getInstance().smsOrder(b, "30000000000101", r);
		Dialog purchase = dialogWith("确认支付");
		tap(purchase, "返回");
		tap(dialogWith("确定取消"), "确定取消");
		assertEquals(1201, r.nextBilling()[0]);
		// With mobile.so deleted, the next init counts as a first one again and shows the splash
		// once more, even after an order.
		new File(b.getApplicationInfo().dataDir + "/Files/mobile.so").delete();
		SMSPurchase.getInstance().smsInit(b, r);
		dialogWith("中国移动话费支付");
		assertEquals(1000, r.nextInit());
	}
}
