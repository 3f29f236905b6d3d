package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestSupport {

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
			assertEquals("invalid app parameter, pls check it", expected.getMessage());
		}
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		Activity a = activityWithSim("460011234567890");
		Recorder r = new Recorder();
		SMSPurchase.getInstance().smsInit(a, r);
		assertEquals(1105, r.nextInit());
	}
}
