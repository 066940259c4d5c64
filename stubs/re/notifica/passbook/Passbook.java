// Stand-in for the push SDK's wallet pass, read from the pass's JSON description.
package re.notifica.passbook;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class Passbook {

    private static final String[] PASS_STYLES = {"boardingPass", "coupon", "eventTicket", "generic", "storeCard"};

    private JSONObject originalPayload;
    private String serialNumber;
    private String relevantDate;
    private String expirationDate;
    private Boolean voided;
    private Double maxDistance;
    private String groupingIdentifier;
    private String passbookType;
    private Date lastUpdated;

    /**
     * The serial number is required; the type is the pass style key the payload holds.
     */
    public Passbook(JSONObject json) throws JSONException {
        this.originalPayload = json;
        this.serialNumber = json.getString("serialNumber");
        this.relevantDate = json.optString("relevantDate", null);
        this.expirationDate = json.optString("expirationDate", null);
        this.voided = json.optBoolean("voided", false);
        this.maxDistance = json.has("maxDistance") ? json.getDouble("maxDistance") : null;
        this.groupingIdentifier = json.optString("groupingIdentifier", null);
        for (String style : PASS_STYLES) {
            if (json.has(style)) {
                this.passbookType = style;
            }
        }
    }

    public JSONObject getOriginalPayload() {
        return originalPayload;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getRelevantDate() {
        return relevantDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public Boolean isVoided() {
        return voided;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public String getGroupingIdentifier() {
        return groupingIdentifier;
    }

    public String getPassbookTypeString() {
        return passbookType;
    }

    public void setPassbookType(String passbookType) {
        this.passbookType = passbookType;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
