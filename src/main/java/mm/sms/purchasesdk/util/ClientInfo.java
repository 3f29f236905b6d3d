/*
 * Joins the client fields with "|", as version|model|level, and adds |package|versionName only
 * once ContextInfo has been read.
 */
package mm.sms.purchasesdk.util;

/**
 * The client part of the order SMS: SDK version, device model, API level and the host app.
 */
public class ClientInfo {

	public static String getClientInfo() {
		ContextInfo app = SdkConfig.getContextInfo();
		StringBuilder sb = new StringBuilder();
		sb.append(SdkConfig.getSdkVersion()).append('|').append(SdkConfig.deviceModel).append('|')
				.append(SdkConfig.sdkLevel);
		if (app != null) {
			sb.append('|').append(app.packageName).append('|').append(app.versionName);
		}
		return sb.toString();
	}
}
