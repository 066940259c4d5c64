package be.alrator.android.partenamut.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;
import be.alrator.android.partenamut.R;
import be.alrator.android.partenamut.util.AppUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * One payment with its refunds, read from JSON by Jackson, passed between components as a
 * Parcelable and sorted newest first. Display fields left unset are filled lazily from the first
 * refund.
 */
public class RefundsList implements Parcelable, Comparable<RefundsList> {


    /**
     * Fields marked JsonIgnore come from the refunds list, a setter or the parcel, never straight
     * from the JSON.
     */
    @JsonIgnore
    private String providerName;
    @JsonIgnore
    private String destinaire;
    @JsonIgnore
    private String serviceName;
    @JsonProperty(value = "ibanAccount")
    private String accountNumber;
    @JsonProperty(value = "reference")
    private String receiptId;
    @JsonIgnore
    private String insuranceDescription;
    /**
     * Filled from the JSON "totalAmount" object by setTotalAmount; while null, getRefundedAmount
     * sums the refunds instead.
     */
    private Double refundedAmount;

    private String currency;

    @JsonIgnore
    private Double reallyPaidAmountpaid;
    @JsonProperty(value = "paymentDate")
    private Date date;
    /**
     * Filled from the JSON "dispensations" array through setRefunds.
     */
    @JsonIgnore
    private ArrayList<Refund> refunds;
    @JsonIgnore
    private int insuranceId;
    /**
     * Holds the first refund once it is found. Later changes to refunds do not reset it.
     */
    @JsonIgnore
    private Refund mFirstRefund;
    @JsonIgnore
    private int accountStatusCode;
    @JsonIgnore
    private int insuranceTypeCode;

    public RefundsList() {

    }

    /**
     * The write order must match RefundsList(Parcel) field for field. currency and the cached
     * first refund are not written, so after unparceling they hold their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.providerName);
        dest.writeString(this.insuranceDescription);
        dest.writeString(this.accountNumber);
        dest.writeString(this.receiptId);
        dest.writeString(this.serviceName);
        dest.writeString(this.destinaire);
        dest.writeDouble(getReallyPaidAmountpaid());
        dest.writeDouble(getRefundedAmount());
        // -1 stands for a null date, so a real date of exactly -1 ms would read back as null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeInt(this.insuranceId);
        dest.writeTypedList(this.refunds);
        dest.writeInt(this.accountStatusCode);
        dest.writeInt(this.insuranceTypeCode);
    }

    protected RefundsList(Parcel in) {
        this.providerName = in.readString();
        this.insuranceDescription=in.readString();
        this.accountNumber = in.readString();
        this.receiptId = in.readString();
        this.serviceName = in.readString();
        this.destinaire = in.readString();
        this.reallyPaidAmountpaid = in.readDouble();
        this.refundedAmount = in.readDouble();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.insuranceId = in.readInt();
        this.refunds = in.createTypedArrayList(Refund.CREATOR);
        this.accountStatusCode = in.readInt();
        this.insuranceTypeCode = in.readInt();
    }

    public static final Parcelable.Creator<RefundsList> CREATOR = new Parcelable.Creator<RefundsList>() {
        @Override
        public RefundsList createFromParcel(Parcel source) {
            return new RefundsList(source);
        }

        @Override
        public RefundsList[] newArray(int size) {
            return new RefundsList[size];
        }
    };

    /**
     * Get refunds.
     *
     * @return Refunds list, created empty if not set.
     */
    public ArrayList<Refund> getRefunds() {
        // The empty list is kept, so this never returns null and the sums below give 0.0 for a
        // list that was never set.
        if (refunds == null) {
            refunds = new ArrayList<>();
        }
        return refunds;
    }

    /**
     * Set refunds.
     *
     * @param refunds Refunds list.
     */
    @JsonSetter(value = "dispensations")
    public void setRefunds(ArrayList<Refund> refunds) {
        this.refunds = refunds;
    }


    /**
     * Apply properties of the first refund of the list.<br/>
     * E.g. : serviceName, destinaire... <br/>
     */
    public void applyFirstRefundProperties() {

        // Any failure is printed and swallowed. Fields set before it keep their values: with no
        // insurance summary, destinaire and serviceName are set but the type code and description
        // are not. With refunds null, nothing is set.
        try {
            final Refund firstRefund = refunds.get(0);
            this.destinaire = Refund.CARE_RECEIVERS_MAP.get(firstRefund.getReceiverRefId());
            this.serviceName = Refund.SERVICE_NOMENCLATURES_NAMES.get(firstRefund.genereateServiceIdParam());
            final Refund.InsuranceSummary insuranceSummary;
            // A refund without an insurance reference counts as Vlaamse Sociale Bescherming.
            if(firstRefund.getInsuranceRefId()==null){
                insuranceSummary=Refund.InsuranceSummary.vlaamseSocialeBescherming();
            }else {
                insuranceSummary = Refund.INSURANCES_SUMMARIES.get(firstRefund.getInsuranceRefId());
            }
            insuranceTypeCode = insuranceSummary.getInsuranceType().getCode();
            insuranceDescription = insuranceSummary.getProductCode().getDescription();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Get <b>first</b> provider name (care provider) - use this method when you are 100% sure that listed refunds has the same care provider.
     * If you are not sure that listed refunds has same care provider ALWAYS use Refund.getProviderName().<br/>
     * If providerName is not set get provider name for first Refund.<br/>
     *
     * @return Provider name.
     * @see Refund#getProviderName()
     */
    public String getProviderName() {

        // An empty string counts as unset. A lookup that yields null is tried again on the next
        // call.
        if (providerName == null || providerName.equals("")) {

            final Refund first = getFirstRefund();

            if (first != null) {
                providerName = Refund.CARE_PROVIDERS_MAP.get(first.getCareProviderRizivNumber());
            }
        }

        return providerName;
    }

    /**
     * Set provider name.
     *
     * @param providerName Provider name.<br/>
     * @see #getProviderName()
     */
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Get destinaire.<br/>
     * If destinaire is not set get destinaire for first Refund.
     *
     * @return the destinaire specific receiver of the care given during the refund.
     */
    public String getDestinaire() {

        if (this.destinaire == null || this.destinaire.equals("")) {
            final Refund first = getFirstRefund();

            if (first != null) {
                this.destinaire = Refund.CARE_RECEIVERS_MAP.get(first.getReceiverRefId());
            }
        }

        return this.destinaire;
    }

    /**
     * Set destinaire.
     *
     * @param destinaire Destinaire.
     * @see #getDestinaire()
     */
    public void setDestinaire(String destinaire) {
        this.destinaire = destinaire;
    }

    /**
     * @return Really paid amount.<br/>
     * Use precalculated <b>sum</b> of reallyPaidAmountpaid if it is set.<br/>
     * Otherwise <b>sum</b> ReallyPayedAmountEur for every Refund id list.
     */
    public double getReallyPaidAmountpaid() {

        // Null means the sum is not known yet. It is computed once and cached, so refunds added
        // afterwards are not counted.
        if (reallyPaidAmountpaid == null) {

            this.reallyPaidAmountpaid = 0.0;

            for (final Refund refund : getRefunds()) {

                try {
                    // Each amount goes through float before being added, so the sum carries float
                    // rounding.
                    this.reallyPaidAmountpaid += Double.valueOf(refund.getReallyPayedAmountEur().floatValue());
                } catch (NumberFormatException e) {
                    // amounts that cannot be read are skipped
                }
            }
        }

        return reallyPaidAmountpaid;
    }

    /**
     * Set really paid amount.<br/>
     * Usually the <b>sum</b> of ReallyPaidAmount of every Refund in list of nomenclatures.
     *
     * @param reallyPaidAmountpaid Really paid amount.
     * @see #getReallyPaidAmountpaid()
     */
    public void setReallyPaidAmountpaid(double reallyPaidAmountpaid) {
        this.reallyPaidAmountpaid = reallyPaidAmountpaid;
    }

    /**
     * Get refunded amount.
     *
     * @return RefundedAmountEur <b>sum</b>.
     */
    public double getRefundedAmount() {

        // Computed once and cached like the paid amount. There is no catch here, so one failing
        // refund stops the whole sum.
        if (refundedAmount == null) {

            this.refundedAmount = 0.0;

            for (final Refund refund : getRefunds()) {
                this.refundedAmount += Double.valueOf(refund.getRefundedAmountEur().floatValue());
            }
        }
        return refundedAmount;
    }

    /**
     * Set refunded amount.
     *
     * @param refundedAmount RefundedAmountEur <b>sum</b>.
     * @see #getRefundedAmount()
     */
    public void setRefundedAmount(double refundedAmount) {
        this.refundedAmount = refundedAmount;
    }

    /**
     * Get refund paid date.
     *
     * @return Date.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Set refund paid date.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Get <b>first</b> element of the refunds list.<br/>
     * This is needed to get some properties for <b>UI</b> like a <b>serviceName</b> or a <b>destinaire</b>. <br>
     *
     * @return First Refund or <b>null</b> if list is empty or not set.
     */
    public Refund getFirstRefund() {
        // While the list is empty or unset, this returns null and checks again on the next call.
        if (mFirstRefund == null) {
            if (refunds != null && refunds.size() > 0) {
                mFirstRefund = refunds.get(0);
            }
        }
        return mFirstRefund;
    }

    /**
     * Get serviceName.<br/>
     * If serviceName is not set get serviceName for <b>first</b> Refund.
     *
     * @return Service name.
     */
    public String getServiceName() {

        if (serviceName == null || serviceName.equals("")) {

            final Refund first = getFirstRefund();

            if (first != null) {
                this.serviceName = Refund.SERVICE_NOMENCLATURES_NAMES.get(first.genereateServiceIdParam());
            }
        }

        return serviceName;
    }

    /**
     * Set serviceName.
     *
     * @param serviceName Service name.<br/>
     * @see #getServiceName()
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Get accountNumber.
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Set accountNumber.
     *
     * @param accountNumber Account number.
     */
    @JsonProperty(value = "ibanAccount")
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Get receipt id.
     */
    public String getReceiptId() {
        return receiptId;
    }

    /**
     * Set receipt id.
     */
    @JsonSetter(value = "reference")
    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    /**
     * Get mutuality id.
     *
     * @return ID.
     */
    public int getInsuranceId() {
        return insuranceId;
    }

    /**
     * Set mutuality id.
     *
     * @param insuranceId ID.<br/>
     */
    public void setInsuranceId(int insuranceId) {
        this.insuranceId = insuranceId;
    }

    public String getInsuranceDescription() {
        // The literal text "null" counts as unset, as do null and empty.
        if (insuranceDescription == null || insuranceDescription.isEmpty()
                || insuranceDescription.equals("null")) {
            // This also sets insuranceTypeCode as a side effect. A missing first refund or summary
            // leaves both unchanged.
            try {
                final Refund.InsuranceSummary insuranceSummary;
                if (getFirstRefund().getInsuranceRefId() == null) {
                    insuranceSummary = Refund.InsuranceSummary.vlaamseSocialeBescherming();
                } else {
                    insuranceSummary = Refund.INSURANCES_SUMMARIES.get(getFirstRefund().getInsuranceRefId());
                }
                insuranceTypeCode = insuranceSummary.getInsuranceType().getCode();
                insuranceDescription = insuranceSummary.getProductCode().getDescription();
            } catch (Exception e) {
                // description stays unset when no summary is available
            }
        }
        return insuranceDescription;
    }

    public void setInsuranceDescription(String insuranceDescription) {
        this.insuranceDescription = insuranceDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    /**
     * Store sorting logic for UI display</br>
     * providerName is used only if insuranceTypeCode is 1,
     * the service name is added if insuranceTypeCode is 11.
     *
     * @param context For getting string from value.
     * @return UI displayable string<br/>
     */
    public String displayListRefunder(final Context context) {
        // The checks run in this order: Vlaamse Sociale Bescherming first, then insuranceId 4 for
        // Partenamut, then the type code. insuranceTypeCode stays 0, and so falls to the default
        // branch, until applyFirstRefundProperties or getInsuranceDescription has set it.
        if (isVlaamseSocialeBescherming()) {
            return context.getString(R.string.refunds_insurance_zorgverzekering);
        } else if (Partenamut.IS_PARTENAMUT && insuranceId == 4) {
            return context.getString(R.string.refunds_insurance_dentalia);
        } else {

            switch (insuranceTypeCode) {
                case InsuranceType.CODE_AO:
                    if(getProviderName()!=null && !getProviderName().isEmpty()) {
                        return String.format("%s %s",context.getString(R.string.refunds_list_prestation), getProviderName());
                    }
                    // This reads the field directly, without the lazy lookup in
                    // getInsuranceDescription.
                    return this.insuranceDescription;
                case InsuranceType.CODE_AC:
                    // Gives "description (service)"; a missing part prints as "null".
                    return String.format("%s (%s)", getInsuranceDescription(), getServiceName());
                default:
                    return insuranceDescription;
            }
        }
    }

    /**
     * Simple logic for the header view.
     *
     * @param context For getting string from value.
     * @return UI displayable string.
     */
    public String displayHeaderRefunder(final Context context) {
        if (isVlaamseSocialeBescherming()) {
            return context.getString(R.string.refunds_insurance_zorgverzekering);
        } else if (Partenamut.IS_PARTENAMUT && insuranceId == 4) {
            return context.getString(R.string.refunds_insurance_dentalia);
        } else {
            return getInsuranceDescription();
        }
    }

    @JsonSetter(value = "totalAmount")
    public void setTotalAmount(Map<String, Object> value) {
        // Setting this stops getRefundedAmount from summing the refunds.
        this.refundedAmount = AppUtils.doubleFromObject(value.get("value"));
        this.currency = (String) value.get("currency");
    }

    @JsonSetter(value = "accountingStatusCode")
    public void setAccountingStatusCode(Map<String, Object> value) {
        // A missing backendCode becomes the text "null", and parsing it throws
        // NumberFormatException.
        accountStatusCode = Integer.valueOf(String.valueOf(value.get("backendCode")));
    }

    public int getAccountStatusCode() {
        return accountStatusCode;
    }

    /**
     * Has value <b>true</b> if care is covered by Vlaamse Sociale Bescherming.
     *
     * @return true if covered by Vlaamse Sociale Bescherming.
     */
    public boolean isVlaamseSocialeBescherming() {
        // Partenamut.IS_PARTENA decides the test: type code 90, or else insuranceId 4 with
        // "Assurance dependance" in the description.
        if (Partenamut.IS_PARTENA) {
            try {
                return insuranceTypeCode == InsuranceType.CODE_VLAAMSE_SOCIAL_BESCHERMING;
            } catch (Exception e) {
                return false;
            }
        } else {
            return insuranceId == 4 && insuranceDescription != null && insuranceDescription.contains("Assurance dependance");
        }
    }

    @Override
    public String toString() {
        return "RefundsList{" +
                "providerName='" + providerName + '\'' +
                ", destinaire='" + destinaire + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", accountNumber='" + accountNumber + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", insuranceDescription='" + insuranceDescription + '\'' +
                ", refundedAmount=" + refundedAmount +
                ", reallyPaidAmountpaid=" + reallyPaidAmountpaid +
                ", date=" + date +
                ", refunds=" + refunds +
                ", insuranceId=" + insuranceId +
                '}';
    }

    /**
     * Compare date of this refunds list with the date of the other list, most recent first.
     *
     * @param o Other refunds list.
     */
    @Override
    public int compareTo(RefundsList o) {

        // A null other list, or two lists without dates, compare as equal.
        if (o == null || getDate() == null && o.getDate() == null) {
            return 0;

        }

        // A list without a date sorts before any dated list.
        if (getDate() == null) {
            return -1;
        }

        if (o.getDate() == null) {
            return 1;
        }

        try {
            // The arguments are reversed so the newest date comes first: a March payment sorts
            // before a January one.
            return o.getDate().compareTo(getDate());


        } catch (Exception e) {
            // A failure is logged and the pair treated as equal, so sorting goes on.
            e.printStackTrace();
            Log.e("RefundsList", "Sort error ! \n Current list = " + this.toString() + "\n" +
                    "Other list = " + o.toString());
        }

        return 0;

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
