/*
 * Represents a backend product code linked to a parent insurance type. It holds descriptions in
 * French, Dutch and one slot for any other language. Jackson fills it through custom setters that
 * parse the string code, split the language list and read the parent's code. find looks up entries
 * in the shared PartenamutParams list by product code and insurance type code together, and
 * getDescription picks the text for the preferred language. Insurance.getLocalizedName relies on
 * both. The Parcel write and read orders must stay in step.
 */
package be.alrator.android.partenamut.domain;

import android.os.Parcel;
import android.os.Parcelable;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Map;

public class ProductCode implements Parcelable {

    /**
     * Compared in equals and hashCode together with backendCode.
     */
    private String type;
    @JsonIgnore
    private long backendCode;
    @JsonIgnore
    private String descriptionFr;
    @JsonIgnore
    private String descriptionNl;
    /**
     * Receives the description of any language other than "fr" or "nl"; getDescription never
     * returns it.
     */
    @JsonIgnore
    private String descriptionEn;
    /**
     * id of associated insurance type
     **/
    @JsonIgnore
    private long insuranceTypeCode;

    public ProductCode() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getBackendCode() {
        return backendCode;
    }

    /**
     * Ignored by Jackson so the String overload below is the only setter bound to "backendCode".
     */
    @JsonIgnore
    public void setBackendCode(long backendCode) {
        this.backendCode = backendCode;
    }

    /**
     * The backend sends the code as text. Long.valueOf throws NumberFormatException for null or
     * non-numeric text, and that exception propagates out of deserialization.
     */
    @JsonSetter("backendCode")
    public void setBackendCode(String backendCode) {
        this.backendCode = Long.valueOf(backendCode);
    }

    public String getDescriptionFr() {
        return descriptionFr;
    }

    public void setDescriptionFr(String descriptionFr) {
        this.descriptionFr = descriptionFr;
    }

    public String getDescriptionNl() {
        return descriptionNl;
    }

    public void setDescriptionNl(String descriptionNl) {
        this.descriptionNl = descriptionNl;
    }

    public String getDescriptionEn() {return descriptionEn;}

    public void setDescriptionEn(String descriptionEn) {this.descriptionEn = descriptionEn;}

    public long getInsuranceTypeCode() {
        return insuranceTypeCode;
    }

    public void setInsuranceTypeCode(long insuranceTypeCode) {
        this.insuranceTypeCode = insuranceTypeCode;
    }

    /**
     * Each entry goes to one field by its abbreviation: "fr" and "nl" to their own fields and
     * anything else to descriptionEn, so with several other languages the last one wins. A null
     * abbreviation throws NullPointerException at lang.equals.
     */
    @JsonSetter( "referenceValueCodeLanguageDescriptions" )
    public void setReferenceValueCodeLanguageDescriptions( ArrayList<Map<String,Object>> languageDescriptions ) {
        for( int k = 0; k < languageDescriptions.size(); ++k) {
            Map<String, Object> languageDescription = languageDescriptions.get(k);
            String lang = (String) languageDescription.get("abbreviation");
            String desc = (String) languageDescription.get("description");
            if( lang.equals( "fr" ) )
                setDescriptionFr( desc);
            else
                if( lang.equals( "nl" ) )
                    setDescriptionNl( desc );
                else
                    setDescriptionEn( desc );
        }
    }

    /**
     * Only a parent whose type is "INSURANCE_TYPE" sets insuranceTypeCode; any other parent leaves
     * it unchanged, at 0 by default.
     */
    @JsonSetter( "parent" )
    public void setParentInsuranceTypeCode(Map<String,Object> parent) {
        // Any exception, such as a null parent, a missing type or a non-numeric code, is caught
        // and leaves insuranceTypeCode as it was.
        try {
            if (((String) parent.get("type")).equals("INSURANCE_TYPE")) {
                String insuranceTypeCode = (String) parent.get("backendCode");
                setInsuranceTypeCode(Long.valueOf(insuranceTypeCode));
            }
        }
        catch (Exception e) {
            // a parent without a usable code is ignored
        }
    }

    /**
     * Only "nl" selects the Dutch text; "fr" and every other value return the French text.
     */
    @JsonIgnore
    public String getDescription() {
        String lang = PASharedPrefs.getInstance().getPreferredLanguage();
        if (lang.equals( "fr" ) )
            return getDescriptionFr();
        else
            if( lang.equals( "nl" ))
                return getDescriptionNl();
            else
                return getDescriptionFr();
    }

    /*
      Static Helpers
     */

    public static ProductCode find(int productCode) {
        // Uses the same number for both keys, so it matches only an entry whose backend code
        // equals its insurance type code.
        return find( productCode, productCode );
    }

    /**
     * A linear scan where the int arguments widen to long for comparison. It returns the first
     * entry that matches both codes, or null if none does.
     */
    public static ProductCode find(int productCode, int insuranceTypeCode) {
        int i = 0;

        while( i < PartenamutParams.productCodes.size() ) {
            if (PartenamutParams.productCodes.get(i).getBackendCode() == productCode && PartenamutParams.productCodes.get(i).getInsuranceTypeCode() == insuranceTypeCode)
                return PartenamutParams.productCodes.get(i);
            ++i;
        }
        return null;
    }


    /**
     * Equality uses type and backendCode only and ignores the descriptions and insuranceTypeCode.
     * Two entries that differ only in parent compare equal, even though find tells them apart.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductCode that = (ProductCode) o;

        if (backendCode != that.backendCode) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Folds the 64-bit code into 32 bits. With type null and backendCode 27, the hash is 0 *
        // 31 + 27 = 27.
        result = 31 * result + (int) (backendCode ^ (backendCode >>> 32));
        return result;
    }

    /*
        Parcelable
     */


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor below field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeLong(this.backendCode);
        dest.writeString(this.descriptionFr);
        dest.writeString(this.descriptionNl);
        dest.writeString(this.descriptionEn);
        dest.writeLong(this.insuranceTypeCode);
    }

    protected ProductCode(Parcel in) {
        this.type = in.readString();
        this.backendCode = in.readLong();
        this.descriptionFr = in.readString();
        this.descriptionNl = in.readString();
        this.descriptionEn = in.readString();
        this.insuranceTypeCode = in.readLong();
    }

    public static final Parcelable.Creator<ProductCode> CREATOR = new Parcelable.Creator<ProductCode>() {
        @Override
        public ProductCode createFromParcel(Parcel source) {
            return new ProductCode(source);
        }

        @Override
        public ProductCode[] newArray(int size) {
            return new ProductCode[size];
        }
    };
}
