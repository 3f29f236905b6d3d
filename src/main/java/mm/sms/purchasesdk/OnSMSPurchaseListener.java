package mm.sms.purchasesdk;

import java.util.HashMap;

/**
 * Implemented by the app to hear the results of smsInit and smsOrder; codes are PurchaseCode's.
 */
public interface OnSMSPurchaseListener {

	/**
	 * @param code 1000 on success, otherwise the reason initialisation failed
	 */
	void onInitFinish(int code);

	/**
	 * @param code 1001 (or 1214) when the order SMS went out, otherwise the reason it did not
	 * @param info "Paycode" and "TradeID" of the order, when there are any
	 */
	void onBillingFinish(int code, HashMap info);
}
