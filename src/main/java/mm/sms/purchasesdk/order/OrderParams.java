/*
 * Mutable state for one order, with defaults: enabled, not authorized, not sending or confirmed,
 * and empty strings for the text fields. The version is fixed at 1.
 */
package mm.sms.purchasesdk.order;

public class OrderParams
{

    private final int version = 1;
    private String payCode;

    private boolean enabled = true;
    private boolean authorized = false;
    private Boolean sending = false;
    private Boolean confirmed = false;
    private String userData = "";
    private String tradeId = "";
    private String appId = "";
    private String extra = "";

    /**
     * Null until setExtras is called.
     */
    private ExtraData extras;

    public ExtraData getExtras() {
        return extras;
    }

    public void setExtras(ExtraData extras) {
        this.extras = extras;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public int getVersion() {
        return version;
    }

    public void setPayCode(String pPaycode) {
        this.payCode = pPaycode;
    }
}
