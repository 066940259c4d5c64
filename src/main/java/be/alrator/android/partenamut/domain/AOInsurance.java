/*
 * Holds one insurance entry that Jackson maps from JSON and that is passed between Android
 * components as a Parcelable. The JSON key inOrder fills valid and insuranceRefId fills refId,
 * while description is skipped by Jackson and is set only through its setter or a parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: description, valid,
 * refId, ct1ct2.
 */
package be.alrator.android.partenamut.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class to manage an insurance with the key and the "in order" boolean.
 */
public class AOInsurance implements Parcelable {

    @JsonIgnore
    private String description;
    @JsonProperty("inOrder")
    private boolean valid;
    @JsonProperty("insuranceRefId")
    private String refId;
    /**
     * ct1ct2 has no setter, so it is filled only by Jackson through this annotation or from a
     * parcel.
     */
    @JsonProperty
    private String ct1ct2;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String insuranceRefId) {
        this.refId = insuranceRefId;
    }

    public String getCt1ct2() {
        return ct1ct2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        // The boolean goes as one byte, 1 for true, and any non-zero byte reads back as true.
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeString(this.refId);
        dest.writeString(this.ct1ct2);
    }

    public AOInsurance() {
    }

    protected AOInsurance(Parcel in) {
        this.description = in.readString();
        this.valid = in.readByte() != 0;
        this.refId = in.readString();
        this.ct1ct2 = in.readString();
    }

    public static final Parcelable.Creator<AOInsurance> CREATOR = new Parcelable.Creator<AOInsurance>() {
        @Override
        public AOInsurance createFromParcel(Parcel source) {
            return new AOInsurance(source);
        }

        @Override
        public AOInsurance[] newArray(int size) {
            return new AOInsurance[size];
        }
    };
}
