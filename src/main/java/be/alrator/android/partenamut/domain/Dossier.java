/*
 * Holds one member dossier: identity, address and contact details, newsletter and mail
 * preferences, and insurance data. Jackson reads and writes only the fields not marked
 * @JsonIgnore, some of them under other JSON names; the ignored fields are filled through setters
 * or restored from a Parcel. Eligibility checks derive their answers from aoInsurance and the
 * insurance list, and isScanByPhoneEligible caches its result in sbpEligible. The static current
 * and find methods look dossiers up in the list held by PartenamutParams, matching on reference
 * id, with current taking its id from shared preferences. writeToParcel and the Parcel constructor
 * must handle fields in the same order.
 */
package be.alrator.android.partenamut.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.CheckBox;

import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.SpanUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Dossier implements Parcelable {

    /**
     * Mapped to JSON "externalNumber"; together with firstName and lastName it is the identity
     * used by equals and hashCode.
     */
    @JsonProperty("externalNumber")
    private String exid;

    /**
     * Starts as an empty list, so getInsurances and isComplementaryInsuranceValid have something
     * to iterate on a freshly built dossier; it is filled through setInsurances or from a Parcel.
     */
    @JsonIgnore
    private ArrayList<Insurance> lInsurance = new ArrayList<>();

    @JsonIgnore
    private String postCode;

    @JsonIgnore
    private String country;

    private String firstName;

    private String lastName;

    @JsonIgnore
    private String street;

    @JsonIgnore
    private String num;

    @JsonIgnore
    private String zip;

    @JsonIgnore
    private String city;

    @JsonProperty("nationalNumber")
    private String nrn;

    private String gender;

    private String nationality;

    @JsonProperty("civilStatus")
    private String maritalStatus;

    @JsonProperty("birthDate")
    private String birthdate;

    @JsonIgnore
    private String phone;

    @JsonIgnore
    private String fax;

    @JsonIgnore
    private String officePhone;

    @JsonIgnore
    private String officeFax;

    @JsonIgnore
    private String gsm;

    @JsonIgnore
    private String email;

    @JsonIgnore
    private String org;

    @JsonIgnore
    private boolean newsLetter;

    @JsonIgnore
    private boolean refundingMail;

    @JsonIgnore
    private boolean infobox;

    @JsonIgnore
    private boolean memberFamilyBasic; // member of family basic assurance

    @JsonIgnore
    private AOInsurance aoInsurance;

    /**
     * Cached result of isScanByPhoneEligible: null means not yet computed, and any non-null value
     * here is returned as is from then on.
     */
    @JsonIgnore
    private Boolean sbpEligible;

    /**
     * Null means the titular flag was never set; isTitular reads null as false.
     */
    @JsonIgnore
    private Boolean titular;

    @JsonIgnore
    private Boolean indemnitiesEligibleEZVK_CEAM;

    @JsonProperty("referenceID")
    private String refId;

    public Dossier() {
    }

    public Dossier(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getExid() {
        return exid;
    }

    public void setExid(String exid) {
        this.exid = exid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Boolean getIndemnitiesEligibleEZVK_CEAM() {
        return indemnitiesEligibleEZVK_CEAM;
    }

    public void setIndemnitiesEligibleEZVK_CEAM(Boolean indemnitiesEligibleEZVK_CEAM) {
        this.indemnitiesEligibleEZVK_CEAM = indemnitiesEligibleEZVK_CEAM;
    }

    @Override
    public int hashCode() {
        // Combines only exid, firstName and lastName with the 31-multiplier scheme, matching
        // equals; with all three null the result is 29791 (1, then 31, 961, 29791).
        final int prime = 31;
        int result = 1;
        result = prime * result + ((exid == null) ? 0 : exid.hashCode());
        result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
        result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two dossiers are equal when exid, firstName and lastName are each both null or equal;
        // insurances, address and all other fields play no part.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Dossier))
            return false;
        Dossier other = (Dossier) obj;
        if (exid == null) {
            if (other.exid != null)
                return false;
        } else if (!exid.equals(other.exid))
            return false;
        if (firstName == null) {
            if (other.firstName != null)
                return false;
        } else if (!firstName.equals(other.firstName))
            return false;
        if (lastName == null) {
            if (other.lastName != null)
                return false;
        } else if (!lastName.equals(other.lastName))
            return false;
        return true;
    }

    public String getNrn() {
        return nrn;
    }

    public void setNrn(String nrn) {
        this.nrn = nrn;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns the gender as MAN or WOMAN, or the raw value if it is not recognised.
     */
    public String getGenderDimension() {
        String userGender = getGender();
        if (userGender == null) {
            return null;
        }

        // "F" and "M" must match exactly while the word forms ignore case, so "vrouw" gives WOMAN
        // but "f" falls through and is returned unchanged.
        if (userGender.equals("F") || userGender.equalsIgnoreCase("Vrouw") || userGender.equalsIgnoreCase("Vrouwelijk") || userGender.equalsIgnoreCase("Féminin")) {
            return "WOMAN";
        } else if (userGender.equals("M") || userGender.equalsIgnoreCase("Man") || userGender.equalsIgnoreCase("Masculin")) {
            return "MAN";
        } else {
            return userGender;
        }
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getOfficeFax() {
        return officeFax;
    }

    public void setOfficeFax(String officeFax) {
        this.officeFax = officeFax;
    }

    public String getGsm() {
        return gsm;
    }

    public void setGsm(String gsm) {
        this.gsm = gsm;
    }

    public boolean isNewsLetter() {
        return newsLetter;
    }

    public void setNewsLetter(boolean newsLetter) {
        this.newsLetter = newsLetter;
    }

    public boolean isRefundingMail() {
        return refundingMail;
    }

    public void setRefundingMail(boolean refundingMail) {
        this.refundingMail = refundingMail;
    }

    public boolean isInfobox() {
        return infobox;
    }

    public void setInfobox(boolean infobox) {
        this.infobox = infobox;
    }

    public AOInsurance getAoInsurance() {
        return aoInsurance;
    }

    public void setAoInsurance(AOInsurance aoInsurance) {
        this.aoInsurance = aoInsurance;
    }

    public ArrayList<Insurance> getInsurances() {
        return lInsurance;
    }

    public void setInsurances(ArrayList<Insurance> lInsurance) {
        this.lInsurance = lInsurance;
    }

    public boolean isMemberFamilyBasic() {
        return memberFamilyBasic;
    }

    public void setMemberFamilyBasic(boolean memberFamilyBasic) {
        this.memberFamilyBasic = memberFamilyBasic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }


    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * The family status can only be "descendant" or "titulaire"
     *
     * @param context
     */
    public String getFamilyStatus(Context context) {
        // Because isTitular turns an unset flag into false, a dossier whose titular flag was never
        // set shows the descendant label.
        return context.getString(isTitular() ? R.string.dossier_titulaire : R.string.dossier_descendant);
    }

    public String getFullName() {
        // Last name comes first here, the opposite order of displayFullname and toString;
        // displayFullTitle uses this order for the checkbox title.
        return lastName + " " + firstName;
    }

    public Boolean getSbpEligible() {
        return sbpEligible;
    }

    public void setSbpEligible(Boolean sbpEligible) {
        this.sbpEligible = sbpEligible;
    }

    /**
     * Display as title a concatenation of lastname & first name.
     * Display as subtitle, the family status ("titulaire" or "descendant")
     */
    public void displayFullTitle(Context context, CheckBox checkbox) {
        SpanUtil title = new SpanUtil(context, getFullName(), true, R.style.PartenaMemberSelectViewTextStyle);
        SpanUtil subtitle = new SpanUtil(context, getFamilyStatus(context), R.style.PartenaMemberSelectViewSubtitleStyle);

        SpanUtil.setSpans(checkbox, title, subtitle);
    }

    public Boolean isTitular() {
        // Callers always get a non-null Boolean; a null field becomes false.
        return titular == null ? false : titular;
    }

    /**
     * This field is not defined by default on the whole list of folders obtained after the identification.
     *
     * @param isTitular Indicates if the mainuser is the titular of the mutuality
     */
    public void setTitular(boolean isTitular) {
        // Stores a non-null Boolean, after which isTitular reflects the given value instead of the
        // false default.
        this.titular = Boolean.valueOf(isTitular);
    }

    @Override
    public String toString() {
        return displayFullname();
    }

    public String displayFullname() {
        return String.format("%s %s", getFirstName(), getLastName());
    }

    /**
     * Returns the current mainuser
     */
    @Nullable
    public static Dossier current() {
        // The current dossier is the one whose refId matches the id kept in shared preferences;
        // null when the dossier list is absent or no entry matches.
        return find(PASharedPrefs.getInstance().getMtRefId());
    }

    /****
     * Returns the mainuser corresponding to a referenceId
     *
     * @param referenceId The dossier referenceId
     */
    @Nullable
    public static Dossier find(String referenceId) {
        if (PartenamutParams.getOmnimutParams().getDossiers() == null) {
            return null;
        }
        // Linear scan returning the first dossier whose refId equals the argument; any later
        // dossier with the same refId is never reached.
        for (Dossier dossier : PartenamutParams.getOmnimutParams().getDossiers()) {
            if (dossier.getRefId().equals(referenceId)) {
                return dossier;
            }
        }
        return null;
    }

    /**
     * Checks whether the mandatory insurance is present and valid.
     */
    public boolean isMandatoryInsuranceValid() {
        // A missing AO insurance counts as invalid; otherwise the insurance's own isValid decides.
        return aoInsurance != null && aoInsurance.isValid();
    }

    /**
     * Check whether the user has a Belgian Social Insurance.
     * This check is done by checking that the AO insurance and its C1 C2 value are present;
     * non valid if the second character of C1 C2 is '8'
     */
    public boolean isBelgianSocialSecurity() {
        // Both the AO insurance and its ct1ct2 value must be present; then only the second
        // character is inspected, so "18" gives false and "10" gives true.
        return aoInsurance != null && aoInsurance.getCt1ct2() != null && aoInsurance.getCt1ct2().charAt(1) != '8';
    }

    /**
     * Flag that says whether the mainuser has a valid complementary insurance or not
     *
     * @return True if field is valid , False otherwise
     */
    public boolean isComplementaryInsuranceValid() {
        // An absent or empty insurance list means no complementary insurance.
        if (getInsurances() == null || getInsurances().isEmpty())
            return false;
        for (Insurance insurance : getInsurances()) {
            // Only an insurance with product type code 11 that also reports itself valid counts,
            // and the first such entry ends the scan.
            if (insurance.getProductTypeCode() == 11 && insurance.isValid()) {
                return true;
            }
        }
        return false;
    }

    public boolean isScanByPhoneEligible() {
        // The flag is computed from isComplementaryInsuranceValid only on first use and then
        // stored, so later changes to the insurance list do not change the answer unless
        // setSbpEligible(null) clears the cache.
        if (sbpEligible == null) {
            sbpEligible = isComplementaryInsuranceValid();
        }

        return sbpEligible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Dossier(Parcel); adding, removing or
        // reordering a field on one side only shifts every later value. sbpEligible and
        // indemnitiesEligibleEZVK_CEAM are not written, so a copy read back has them null and
        // isScanByPhoneEligible recomputes.
        dest.writeString(this.exid);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.street);
        dest.writeString(this.num);
        dest.writeString(this.zip);
        dest.writeString(this.city);
        dest.writeString(this.nrn);
        dest.writeString(this.gender);
        dest.writeString(this.nationality);
        dest.writeString(this.maritalStatus);
        dest.writeString(this.birthdate);
        dest.writeString(this.phone);
        dest.writeString(this.fax);
        dest.writeString(this.officePhone);
        dest.writeString(this.officeFax);
        dest.writeString(this.gsm);
        dest.writeString(this.email);
        dest.writeString(this.org);
        // Primitive booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte(this.newsLetter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.refundingMail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.infobox ? (byte) 1 : (byte) 0);
        dest.writeByte(this.memberFamilyBasic ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.lInsurance);
        dest.writeParcelable(this.aoInsurance, flags);
        // writeValue is used for the Boolean object so that a null titular survives the round
        // trip, unlike the primitive flags above.
        dest.writeValue(this.titular);
        dest.writeString(this.country);
        dest.writeString(this.postCode);
        dest.writeString(this.refId);
    }

    protected Dossier(Parcel in) {
        this.exid = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.street = in.readString();
        this.num = in.readString();
        this.zip = in.readString();
        this.city = in.readString();
        this.nrn = in.readString();
        this.gender = in.readString();
        this.nationality = in.readString();
        this.maritalStatus = in.readString();
        this.birthdate = in.readString();
        this.phone = in.readString();
        this.fax = in.readString();
        this.officePhone = in.readString();
        this.officeFax = in.readString();
        this.gsm = in.readString();
        this.email = in.readString();
        this.org = in.readString();
        // Any non-zero byte reads back as true.
        this.newsLetter = in.readByte() != 0;
        this.refundingMail = in.readByte() != 0;
        this.infobox = in.readByte() != 0;
        this.memberFamilyBasic = in.readByte() != 0;
        this.lInsurance = in.createTypedArrayList(Insurance.CREATOR);
        this.aoInsurance = (AOInsurance) in.readParcelable(AOInsurance.class.getClassLoader());
        // May come back null when titular was unset at write time.
        this.titular = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.country = in.readString();
        this.postCode = in.readString();
        this.refId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild Dossier objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Dossier> CREATOR = new Parcelable.Creator<Dossier>() {
        @Override
        public Dossier createFromParcel(Parcel source) {
            return new Dossier(source);
        }

        @Override
        public Dossier[] newArray(int size) {
            return new Dossier[size];
        }
    };
}
