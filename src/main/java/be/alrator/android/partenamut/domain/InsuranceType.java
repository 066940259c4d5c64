/*
 * Represents an insurance type code with a description chosen for the user's preferred language,
 * bound by Jackson and passed around as a Parcelable. setRightDescription picks the description
 * from the backend's language list. find looks up a code in the shared list in PartenamutParams,
 * and equality depends on the code alone.
 */
package be.alrator.android.partenamut.domain;

import android.os.Parcel;
import android.os.Parcelable;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.util.PASharedPrefs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Map;

public class InsuranceType implements Parcelable {
    /**
     * Known backend codes for insurance types, compared against the value held in code.
     */
    public static final int CODE_AO = 1;
    public static final int CODE_AC = 11;
    public static final int CODE_HOSPITALIA = 27;
    public static final int CODE_DENTALIA = 57;
    public static final int CODE_VLAAMSE_SOCIAL_BESCHERMING = 90;

    private int code;
    private String description;

    public InsuranceType() {
    }

    public InsuranceType(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /**
     * Binds the JSON key "backendCode" to code.
     */
    @JsonProperty("backendCode")
    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Kept out of Jackson binding so the description is set only through setRightDescription.
     */
    @JsonIgnore
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Takes the first entry whose abbreviation equals the preferred language. With "nl" preferred
     * and entries fr then nl, the loop skips index 0, sets the text at index 1 and stops. With no
     * match it falls back to the first entry, and an empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    @JsonSetter( "referenceValueCodeLanguageDescriptions" )
    public void setRightDescription( ArrayList<Map<String,Object>> languageDescriptions ) {
        boolean found = false;
        int i = 0;
        while( (i < languageDescriptions.size()) && !found ) {
            Map<String,Object> languageDescription = languageDescriptions.get( i );
            String              lang = (String) languageDescription.get( "abbreviation" );
            String         description = (String) languageDescription.get( "description" );
            if( lang.equals( PASharedPrefs.getInstance().getPreferredLanguage() ) ) {
                setDescription( description );
                found = true;
            }
            ++i;
        }
        if (!found)
            setDescription((String) languageDescriptions.get(0).get("description"));
    }

    /*
            Static Helpers
        */

    public static InsuranceType find(int code) {
        // A linear scan that returns the first entry with this code, or null when none matches or
        // the list is empty.
        int i = 0;

        while( i < PartenamutParams.insuranceTypesValuesCodes.size() ) {
            if (PartenamutParams.insuranceTypesValuesCodes.get(i).getCode() == code)
                return PartenamutParams.insuranceTypesValuesCodes.get(i);
            i++;
        }
        return null;
    }


    /**
     * Two types are equal when their codes match, whatever their descriptions, and hashCode
     * returns the code to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsuranceType that = (InsuranceType) o;

        if (code != that.code) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = code;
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
     * Writes code and then description; the Parcel constructor reads them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<InsuranceType> CREATOR = new Parcelable.Creator<InsuranceType>() {
        @Override
        public InsuranceType createFromParcel(Parcel source) {
            return new InsuranceType(source);
        }

        @Override
        public InsuranceType[] newArray(int size) {
            return new InsuranceType[size];
        }
    };

    protected InsuranceType(Parcel in) {
        this.code = in.readInt();
        this.description = in.readString();
    }
}
