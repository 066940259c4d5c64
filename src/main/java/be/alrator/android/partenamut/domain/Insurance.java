/*
 * Holds one insurance record that Jackson binds from backend JSON and that Android passes between
 * components as a Parcelable. The nested JSON objects for the type, the product and the product
 * type go through the assign setters, which keep only their numeric backendCode. The nested
 * waiting-period object is parsed into a Date. getLocalizedName combines productCode and
 * insuranceTypeCode to look up a ProductCode in the shared list in PartenamutParams, so that list
 * must be loaded before a name is requested. compareTo orders records for display, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package be.alrator.android.partenamut.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Date;
import java.util.Map;

public class Insurance implements Parcelable, Comparable<Insurance> {

    /**
     * Not bound from JSON, because the "insuranceType" key sets insuranceTypeCode instead. This
     * value comes only from its setter or a parcel, and compareTo sorts on it.
     */
    @JsonIgnore
    private int insuranceType;

    @JsonIgnore
    private int productCode;

    @JsonProperty("insuranceName")
    private String name;
    @JsonProperty("insuranceRefId")
    private String refId;
    /**
     * Bound from the backend key "inOrder"; displayValidity turns it into a localized label.
     */
    @JsonProperty("inOrder")
    private boolean valid;
    /**
     * Filled by assignDates from the nested "nonMandatoryWaitingPeriod" object, and stays null
     * when that object is absent or never parses.
     */
    @JsonIgnore
    private Date waitingPeriodEndDate;
    @JsonIgnore
    private int insuranceTypeCode;
    @JsonIgnore
    private int productTypeCode;

    public int getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(int insuranceType) {
        this.insuranceType = insuranceType;
    }

    public int getProductCode() {
        return productCode;
    }

    public void setProductCode(int productCode) {
        this.productCode = productCode;
    }

    public int getInsuranceTypeCode() {
        return insuranceTypeCode;
    }

    public void setInsuranceTypeCode(int insuranceTypeCode) {
        this.insuranceTypeCode = insuranceTypeCode;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        String localizedName = "";

        // One entry must match both codes. For example, product 5 under type 27 finds nothing if
        // the loaded list only has product 5 under type 57.
        ProductCode productCode = ProductCode.find(getProductCode(), getInsuranceTypeCode());

        // localized name from backend
        if(productCode != null)
            localizedName = productCode.getDescription();

        // Empty string when no ProductCode matches. A match can still give null when it has no
        // text for the preferred language.
        return localizedName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Date getWaitingPeriodEndDate() {
        return waitingPeriodEndDate;
    }

    public void setWaitingPeriodEndDate(Date waitingPeriodEndDate) {
        this.waitingPeriodEndDate = waitingPeriodEndDate;
    }

    public int getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(int productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    @JsonSetter( "nonMandatoryWaitingPeriod" )
    public void assignDates(@Nullable Map<String,Object> dto) {
        if (dto != null) {
            if(Partenamut.DEBUG) {
                Log.d("insurance", dto.toString());
            }

            // Any exception, whether from the cast of a non-string value or from parsing, is
            // swallowed here and leaves the previous date in place.
            try {
                String waitingPeriodEndDateString;

                waitingPeriodEndDateString = (String) dto.get("waitingPeriodEndDate");
                setWaitingPeriodEndDate(AppConstants.INSURANCES_PERIOD_DATE_FORMAT.parse(waitingPeriodEndDateString));

            } catch (Exception e) {
                if(Partenamut.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JsonSetter("insuranceType")
    public void assignInsuranceTypeCode(Map<String, String> assigned) {

        // Integer.valueOf throws NumberFormatException when backendCode is missing or not numeric.
        // Nothing catches it here, so it propagates out of deserialization.
        Integer backendCode = Integer.valueOf(assigned.get("backendCode"));
        setInsuranceTypeCode(backendCode);
    }

    @JsonSetter("productCode")
    public void assignProductCode(Map<String, String> assigned) {

        // Same parsing and failure behaviour as assignInsuranceTypeCode, stored as the product
        // code.
        Integer backendCode = Integer.valueOf(assigned.get("backendCode"));
        setProductCode(backendCode);
    }

    @JsonSetter("productType")
    public void assignProductTypeCode(Map<String, String> assigned) {

        // Same parsing and failure behaviour again, stored as the product type code.
        Integer backendCode = Integer.valueOf(assigned.get("backendCode"));
        setProductTypeCode(backendCode);
    }

    public String displayValidity(Context context) {
        return context.getString(isValid() ? R.string.dossier_valid : R.string.dossier_invalide);
    }


    /**
     * The record named "Ziekenfondsbijdrage", in any letter case, sorts before every other record
     * and ties only with another of that name. All other records go in ascending insuranceType
     * order, so types 27 and 57 give a negative result and 27 comes first.
     */
    @Override
    public int compareTo(Insurance o) {
        // the mandatory contribution always comes first
        if (getName().equalsIgnoreCase("Ziekenfondsbijdrage"))
            return "Ziekenfondsbijdrage".equalsIgnoreCase(o.getName()) ? 0 : -1;
        if ("Ziekenfondsbijdrage".equalsIgnoreCase(o.getName()))
            return 1;

        // Boxing lets Integer.compareTo compare the values directly, so extreme values cannot
        // overflow the way a subtraction could.
        return ((Integer) getInsuranceType()).compareTo(o.getInsuranceType());
    }
    

    /*
        Parcelable
     */


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly, since
     * Parcel values are read back by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.insuranceType);
        dest.writeInt(this.productCode);
        dest.writeString(this.name);
        dest.writeString(this.refId);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        // A null date is written as -1, and the Parcel constructor turns -1 back into null.
        dest.writeLong( waitingPeriodEndDate != null ? waitingPeriodEndDate.getTime() : -1);
        dest.writeInt(this.insuranceTypeCode);
        dest.writeInt(this.productTypeCode);
    }

    public Insurance() {
    }

    protected Insurance(Parcel in) {
        this.insuranceType = in.readInt();
        this.productCode = in.readInt();
        this.name = in.readString();
        this.refId = in.readString();
        this.valid = in.readByte() != 0;
        long date = in.readLong();
        this.waitingPeriodEndDate = date == -1 ? null : new Date(date);
        this.insuranceTypeCode = in.readInt();
        this.productTypeCode = in.readInt();
    }

    /**
     * Parcelable needs this creator so Android can rebuild Insurance objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Insurance> CREATOR = new Parcelable.Creator<Insurance>() {
        @Override
        public Insurance createFromParcel(Parcel source) {
            return new Insurance(source);
        }

        @Override
        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };
}
