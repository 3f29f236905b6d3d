/*
 * Three integer skin identifiers, numbered one to three.
 */
package mm.sms.purchasesdk;

public class PurchaseSkin {
	
	public static final int SKIN_SYSTEM_ONE = 1;
	
	public static final int SKIN_SYSTEM_TWO = 2;
	
	public static final int SKIN_SYSTEM_THREE = 3;
	
}
