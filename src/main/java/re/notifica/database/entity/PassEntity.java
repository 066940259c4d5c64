/*
 * Maps a Passbook to and from a row of the passes table, keyed by serial number and indexed on
 * expiration date. from copies a Passbook's fields into a new entity, parsing its relevant and
 * expiration date strings with PassbookUtils; toPassbook rebuilds a Passbook from the stored JSON
 * plus the last updated time and type. Both conversions return null instead of throwing when
 * parsing fails.
 */
package re.notifica.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookUtils;

/**
 * The named index on expiration_date_timestamp covers lookups and ordering by expiry date.
 */
@Entity(tableName = "passes",
        indices = { @Index(value = "expiration_date_timestamp", name = "expiration_date_timestamp_index") })
public class PassEntity {
    @ColumnInfo(name = "serial_number")
    @PrimaryKey
    @NonNull
    private String serialNumber;

    // Full pass payload; toPassbook rebuilds the Passbook from this object.
    @ColumnInfo(name = "pass_json")
    private JSONObject passJSON;

    @ColumnInfo(name = "relevance_date_timestamp")
    private Date relevanceDateTimestamp;

    @ColumnInfo(name = "expiration_date_timestamp")
    private Date expirationDateTimestamp;

    @ColumnInfo(name = "voided")
    private Boolean voided;

    @ColumnInfo(name = "max_distance")
    private Double maxDistance;

    @ColumnInfo(name = "grouping_identifier")
    private String groupingIdentifier;

    // Holds the string from getPassbookTypeString, which toPassbook hands back to setPassbookType.
    @ColumnInfo(name = "pass_type")
    private String type;

    @ColumnInfo(name = "last_updated_timestamp")
    private Date lastUpdatedTimestamp;


    // A null or empty date string leaves its field null; a date that fails to parse makes the
    // method return null, never a partly filled entity.
    public static PassEntity from(Passbook pass) {
        try {
            PassEntity entity = new PassEntity();
            if (pass.getRelevantDate() != null && !pass.getRelevantDate().isEmpty()) {
                Date relevantDate = PassbookUtils.parseDate(pass.getRelevantDate());
                entity.setRelevanceDateTimestamp(relevantDate);
            }
            if (pass.getExpirationDate() != null && !pass.getExpirationDate().isEmpty()) {
                Date expirationDate = PassbookUtils.parseDate(pass.getExpirationDate());
                entity.setExpirationDateTimestamp(expirationDate);
            }
            // The remaining fields are copied only after both dates have parsed.
            entity.setPassJSON(pass.getOriginalPayload());
            entity.setSerialNumber(pass.getSerialNumber());
            entity.setVoided(pass.isVoided());
            entity.setMaxDistance(pass.getMaxDistance());
            entity.setGroupingIdentifier(pass.getGroupingIdentifier());
            entity.setType(pass.getPassbookTypeString());
            entity.setLastUpdatedTimestamp(pass.getLastUpdated());
            return entity;
        } catch (ParseException ignored) { /* Ignored */};
        // Reached only when one of the dates failed to parse.
        return null;
    }


    // Only the JSON, last updated time and type are read back; the other columns are not used
    // here. Returns null when a Passbook cannot be built from the JSON.
    public Passbook toPassbook() {
        try {
            Passbook pass = new Passbook(getPassJSON());
            pass.setLastUpdated(getLastUpdatedTimestamp());
            pass.setPassbookType(getType());
            return pass;
        } catch (JSONException ignored) { /* Ignored */ }

        return null;
    }


    public JSONObject getPassJSON() {
        return passJSON;
    }

    public void setPassJSON(JSONObject json) {
        this.passJSON = json;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Boolean getVoided() {
        return voided;
    }

    public void setVoided(Boolean voided) {
        this.voided = voided;
    }

    public Date getRelevanceDateTimestamp() {
        return relevanceDateTimestamp;
    }

    public void setRelevanceDateTimestamp(Date date) {
        this.relevanceDateTimestamp = date;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getGroupingIdentifier() {
        return groupingIdentifier;
    }

    public void setGroupingIdentifier(String groupingIdentifier) {
        this.groupingIdentifier = groupingIdentifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getExpirationDateTimestamp() {
        return expirationDateTimestamp;
    }

    public void setExpirationDateTimestamp(Date expirationDateTimestamp) {
        this.expirationDateTimestamp = expirationDateTimestamp;
    }

    public Date getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(Date lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }
}
