/*
 * Holds one keyed, labelled display value with its text and background colors.
 */
package mm.sms.purchasesdk.dialog;

public class ResultEntry {
    public String key;
    public String label;
    public String mValue;
    
    public int textColor = 0xff818181;
    public int backgroundColor = 0xff000000;
    
}
