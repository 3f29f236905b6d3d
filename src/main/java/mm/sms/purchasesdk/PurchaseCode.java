/*
 * Holds the SDK's return codes and the text shown to users for them: general codes (-1, 1000,
 * 1001), init errors from 1100 and billing errors from 1200. The first getDescription or getReason
 * call builds a static map from code to CodeInfo. Both methods return the stored message, add the
 * numeric code for codes above ORDER_OK, and fall back to the undefined-error text when a code has
 * no entry. A separate static status code is kept with a plain getter and setter.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public class PurchaseCode {

	/*
	 * 通用
	 */
	/**
	 * 错误
	 */
	public static final int UNKNOWN_ERR = -1;

	/**
	 * 未定义错误
	 */
	public static final String UNDEFINED_ERR = "未定义错误";

	/**
	 * 初始化成功
	 */
	public static final int INIT_OK = 1000;

	/**
	 * 订购成功
	 */
	public static final int ORDER_OK = 1001;

	// init return err code -------------------------------
	/**
	 * 非中国移动用户。
	 */
	public static final int NOT_CMCC_ERR = 1100;
	/**
	 * 参数错误
	 */
	public static final int PARAMETER_ERR = 1101;
	/**
	 * 当前设备不支持移动GSM网情况下的计费。
	 */
	public static final int NOGSM_ERR = 1102;

	/**
	 * 当前传入的配置信息为测试参数，不能进行计费
	 */
	public static final int INIT_TEST_APK = 1103;

	/**
	 * 当前手机没有激活
	 */
	public static final int INIT_NO_ACTIVE = 1104;

	/**
	 * 非中国移动用户
	 */
	public static final int INIT_NOT_CMCC = 1105;

	/**
	 * 获取IMEI失败
	 */
	public static final int INIT_IMEI_ERR = 1106;

	/**
	 * serviceID错误
	 */
	public static final int INIT_SID_ERR = 1107;

	/**
	 * 获得IMSI失败
	 */
	public static final int INIT_IMSI_ERR = 1108;

	/**
	 * 公钥应用错误
	 */
	public static final int INIT_PUBKEY_ERR = 1109;

	/**
	 * 信息发送错误
	 */
	public static final int INIT_SMS_ERR = 1110;

	/**
	 * 检查配置文件信息出错
	 */
	public static final int INIT_CHECK_ERR = 1111;

	/**
	 * 初始化捕获异常
	 */
	public static final int INIT_EXCEPTION = 1112;

	/**
	 * 初始化时出现其它错误
	 */
	public static final int INIT_OTHER_ERR = 1113;

	/**
	 * 初始化超时
	 */
	public static final int INIT_TIMEOUT = 1114;

	// bill return err code
	/**
	 * 接口内部解析XML异常
	 */
	public static final int BILL_XML_PARSE_ERR = 1200;

	/**
	 * 订购取消
	 */
	public static final int BILL_CANCEL_FAIL = 1201;

	/**
	 * 没有待发短信
	 */
	public static final int BILL_NOORDER = 1202;

	/**
	 * 弹出窗口失败
	 */
	public static final int BILL_DIALOG_SHOWERROR = 1203;

	/**
	 * 非法应用对计费点没有继承权限
	 */
	public static final int BILL_INVALID_APP = 1204;

	/**
	 * 短信签名出错
	 */
	public static final int BILL_INVALID_SIGN = 1205;

	/**
	 * ServiceID和短信签名不匹配
	 */
	public static final int BILL_INVALID_SIDSIGN = 1206;

	/**
	 * 未定义错误
	 */
	public static final int BILL_UNDEFINED_ERROR = 1207;

	/**
	 * SDK产生异常
	 */
	public static final int BILL_SDK_ERROR = 1208;

	/**
	 * Paycode错误
	 */
	public static final int BILL_PAYCODE_ERR = 1209;

	/**
	 * Paycode缺少
	 */
	public static final int BILL_PAYCODE_NULL = 1210;

	/**
	 * 应用的so加载失败
	 */
	public static final int BILL_APP_SO_ERR = 1211;

	/**
	 * 应用错误
	 */
	public static final int BILL_APP_ERR = 1212;

	/**
	 * 发送短信失败
	 */
	public static final int BILL_SMS_ERR = 1213;

	/**
	 * 订购成功，短信发送超时
	 */
	public static final int ORDER_OK_TIMEOUT = 1214;

	/**
	 * 订购OMP发生错误
	 */
	public static final int ORDER_OMP_ERR = 1215;

	/**
	 * Each of these error prefixes ends with a return-code label, which is why the lookup methods
	 * append the code number for error codes.
	 */
	private static String ErrorMsg = "尊敬的用户，订单生成失败，暂时无法购买。返回码：";

	private static String ErrorInitMsg = "尊敬的用户，初始化失败，暂时无法购买。返回码：";

	private static String ErrorInitSMSMsg = "尊敬的用户，激活信息发送失败，暂时无法购买。返回码：";

	private static String ErrorInitTestMsg = "尊敬的用户，此应用为测试应用，无法购买商品。返回码：";

	private static String ErrorBillCancelMsg = "尊敬的用户，您的订单已经取消。返回码：";

	private static String InitMsg = "尊敬的用户，系统初始化失败，暂时无法购买。返回码：";

	private static String NoneMccMsg = "尊敬的用户，该业务不支持非中国移动用户，请更换成中移动的SIM卡或将中移动SIM卡设为主卡。返回码：";

	private static String NoneGSMMsg = "尊敬的用户，您所使用的是非GSM手机，暂时无法购买。返回码:";

	private static String AuthNotDownload = "尊敬的用户，应用不是来自可信的下载源，请重新下载。返回码:";

	private static String ErrorTimeout = "尊敬的用户，订购成功（短信发送超时）。返回码：";

	/**
	 * Null until init runs; keys are boxed Integer codes, and some keys are put twice, so the
	 * later value is the one kept.
	 */
	private static HashMap mCodeInfo = null;

	/**
	 * @param code
	 * @return 经过初始化的编码的描述信息：
	 */
	public static String getDescription(int code) {
		if (mCodeInfo == null) {
			init();
		}
		// Besides unmapped codes, any code of 104 or less falls back to the undefined text here,
		// so -1 gets UNDEFINED_ERR from this method even though init maps it; getReason has no
		// such floor.
		if (mCodeInfo.get(code) == null || code <= 104) {
			return UNDEFINED_ERR;
		}
		// Only codes above 1001 get their number appended: 1201 yields the cancel text followed by
		// 1201, while 1000 and 1001 yield their message alone.
		if (code > ORDER_OK) {
			return ((CodeInfo) mCodeInfo.get(code)).message + code;
		} else {
			return ((CodeInfo) mCodeInfo.get(code)).message;
		}
	}

	/**
	 * 返回结果
	 */
	public static String getReason(int code) {
		if (mCodeInfo == null) {
			init();
		}
		// Codes that init never puts, such as BILL_NOORDER (1202), return UNDEFINED_ERR; -1 is
		// mapped and, being below 1001, returns ErrorMsg with no number.
		if (mCodeInfo.get(code) == null) {
			return UNDEFINED_ERR;
		}
		if (code > ORDER_OK) {
			return ((CodeInfo) mCodeInfo.get(code)).message + code;
		} else {
			return ((CodeInfo) mCodeInfo.get(code)).message;
		}
	}

	/**
	 * Builds a new map each time it runs; a later put for the same key overwrites an earlier one,
	 * so the order of puts here decides the final text.
	 */
	private static void init() {
		mCodeInfo = new HashMap<Integer, CodeInfo>();

		mCodeInfo.put(INIT_OK, new CodeInfo("初始化成功", "初始化成功"));
		mCodeInfo
				.put(ORDER_OK,
						new CodeInfo(
								"尊敬的用户，话费支付成功后将以短信的方式通知您",
								"尊敬的用户，话费支付成功后将以短信的方式通知您"));

		// This entry and those for INIT_OTHER_ERR, INIT_SID_ERR, INIT_EXCEPTION, INIT_IMSI_ERR,
		// INIT_PUBKEY_ERR and INIT_SMS_ERR are replaced further down, so these codes end with
		// ErrorInitMsg or, for INIT_SMS_ERR, ErrorInitSMSMsg.
		mCodeInfo.put(INIT_IMEI_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_OTHER_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_SID_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_EXCEPTION, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_IMSI_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_PUBKEY_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_SMS_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(NOT_CMCC_ERR, new CodeInfo(NoneMccMsg, NoneMccMsg));

		mCodeInfo.put(PARAMETER_ERR, new CodeInfo(InitMsg, InitMsg));

		mCodeInfo.put(NOGSM_ERR, new CodeInfo(NoneGSMMsg, NoneGSMMsg));

		// UNKNOWN_ERR is keyed by its literal value -1.
		mCodeInfo.put(-1, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(BILL_XML_PARSE_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(BILL_CANCEL_FAIL, new CodeInfo(ErrorBillCancelMsg,
				ErrorBillCancelMsg));

		mCodeInfo.put(BILL_DIALOG_SHOWERROR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(BILL_INVALID_APP, new CodeInfo(AuthNotDownload,
				AuthNotDownload));// 未知来源应用

		mCodeInfo.put(BILL_INVALID_SIGN, new CodeInfo(AuthNotDownload,
				AuthNotDownload));

		mCodeInfo.put(BILL_INVALID_SIDSIGN, new CodeInfo(AuthNotDownload,
				AuthNotDownload));

		mCodeInfo
				.put(BILL_UNDEFINED_ERROR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(BILL_SDK_ERROR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(BILL_PAYCODE_ERR, new CodeInfo(AuthNotDownload,
				AuthNotDownload));

		mCodeInfo.put(BILL_PAYCODE_NULL, new CodeInfo(AuthNotDownload,
				AuthNotDownload));

		mCodeInfo.put(BILL_APP_SO_ERR, new CodeInfo(AuthNotDownload,
				AuthNotDownload));

		mCodeInfo.put(BILL_APP_ERR, new CodeInfo(AuthNotDownload,
				AuthNotDownload));

		mCodeInfo.put(BILL_SMS_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(ORDER_OK_TIMEOUT, new CodeInfo(ErrorTimeout,
				ErrorTimeout));

		mCodeInfo.put(INIT_TEST_APK, new CodeInfo(ErrorInitTestMsg,
				ErrorInitTestMsg));

		mCodeInfo.put(INIT_NOT_CMCC, new CodeInfo(ErrorInitMsg, ErrorInitMsg));

		mCodeInfo.put(ORDER_OMP_ERR, new CodeInfo(ErrorMsg, ErrorMsg));

		mCodeInfo.put(INIT_NO_ACTIVE, new CodeInfo(ErrorInitMsg,
				ErrorInitMsg));
		mCodeInfo.put(INIT_IMEI_ERR, new CodeInfo(ErrorInitMsg,
				ErrorInitMsg));

		mCodeInfo.put(INIT_SID_ERR, new CodeInfo(ErrorInitMsg, ErrorInitMsg));
		mCodeInfo
				.put(INIT_IMSI_ERR, new CodeInfo(ErrorInitMsg, ErrorInitMsg));

		mCodeInfo.put(INIT_PUBKEY_ERR, new CodeInfo(ErrorInitMsg,
				ErrorInitMsg));
		mCodeInfo.put(INIT_SMS_ERR, new CodeInfo(ErrorInitSMSMsg,
				ErrorInitSMSMsg));

		mCodeInfo.put(INIT_CHECK_ERR, new CodeInfo(ErrorInitMsg,
				ErrorInitMsg));
		mCodeInfo.put(INIT_EXCEPTION, new CodeInfo(ErrorInitMsg,
				ErrorInitMsg));

		mCodeInfo.put(INIT_OTHER_ERR, new CodeInfo(ErrorInitMsg,
				ErrorInitMsg));
		// INIT_TIMEOUT shares ErrorTimeout with ORDER_OK_TIMEOUT, so both lookups give that text
		// followed by their own code.
		mCodeInfo.put(INIT_TIMEOUT, new CodeInfo(ErrorTimeout, ErrorTimeout));

	}

	/**
	 * The text shown for one return code.
	 */
	static class CodeInfo {
		/**
		 * Both fields are set by the constructor; the lookup methods read message.
		 */
		String message;
		String reason;

		CodeInfo(String message, String reason) {
			this.message = message;
			this.reason = reason;
		}
	}

	/**
	 * Static, so one value is shared by the whole process; it starts at 0 and changes only through
	 * setStatusCode.
	 */
	private static int statusCode = 0;
	
	/**
	 * @Title: getStatusCode
	 * @return 状态码
	 */
	public static int getStatusCode() {
		return statusCode;
	}

	/**
	 * @Title: setStatusCode
	 * @Description: 设置状态码
	 * @param statusCode
	 */
	public static void setStatusCode(int statusCode) {
		PurchaseCode.statusCode = statusCode;
	}

}
