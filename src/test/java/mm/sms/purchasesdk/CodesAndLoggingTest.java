/*
 * Checks SMSPurchase's fixed code texts and the log level that setAppInfo reads from the IAPConfig
 * file in the InAppBillingLibrary folder of external storage. That level decides what reaches both
 * the Android log and the SDK's log file, so setAppInfo is called again after each writeLevel to
 * pick up the new value.
 */
package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mm.sms.purchasesdk.util.LogUtil;

@RunWith(RobolectricTestRunner.class)
public class CodesAndLoggingTest extends SdkTestSupport {

	@Before
	public void setUp() throws Exception {
		resetSdk();
	}

	@Test
	public void descriptionsAndReasonsOfSuccessErrorAndUnknownCodes() {
		assertEquals("尊敬的用户，话费支付成功后将以短信的方式通知您", SMSPurchase.getDescription(1001));
		assertEquals("尊敬的用户，您的订单已经取消。返回码：1201", SMSPurchase.getReason(1201));
		// For -1 and 1202 the description falls back to one generic text; getReason of -1 gives
		// the order-failure text with nothing after its code label, while 1202 gets the generic
		// text.
		assertEquals("未定义错误", SMSPurchase.getDescription(-1));
		assertEquals("尊敬的用户，订单生成失败，暂时无法购买。返回码：", SMSPurchase.getReason(-1));
		assertEquals("未定义错误", SMSPurchase.getReason(1202));
	}

	@Test
	public void iapConfigSetsTheLevelAndLogWriterAndListenerLogsFollow() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "InAppBillingLibrary");
		dir.mkdirs();
		// Level 0 lets the verbose line through; level 2 then drops the level-1 warn line, so
		// exactly one LevelCheck entry remains.
		writeLevel(dir, "0");
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		LogUtil.verbose("LevelCheck", "debug line");
		writeLevel(dir, "2");
		SMSPurchase.getInstance().setAppInfo("300000000001", "APPKEY01");
		LogUtil.logWithLevel(1, "LevelCheck", "warn line");
		assertEquals(1, ShadowLog.getLogsForTag("LevelCheck").size());

		Recorder r = new Recorder();
		SMSPurchase.getInstance().smsInit(activityWithSim("460011234567890"), r);
		// The first five digits of this IMSI, 46001, differ from those of CMCC_IMSI, 46000, and
		// init ends with 1105.
		assertEquals(1105, r.nextInit());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PurchaseListener")) {
			logged |= item.msg.equals("Init statuscode = 1105 (" + PurchaseCode.getReason(1105) + ")");
		}
		assertTrue(logged);
		// The listener's line also reaches mm.sms.purchasesdk.log in the same folder, but the warn
		// line dropped at level 2 does not.
		String file = new String(Files.readAllBytes(new File(dir, "mm.sms.purchasesdk.log").toPath()), "UTF-8");
		assertTrue(file.contains("PurchaseListener: Init statuscode = 1105"));
		assertFalse(file.contains("warn line"));
	}

	private static void writeLevel(File dir, String level) throws Exception {
		FileWriter w = new FileWriter(new File(dir, "IAPConfig"));
		w.write(level + "\n");
		w.close();
	}
}
