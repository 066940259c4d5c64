/*
 * Refund holds one refund record that Jackson binds from JSON and that is passed between Android
 * components as a Parcelable. Setters bound to reference ids (care provider, insurance, care
 * receiver, nomenclature code) make an ApiRetriever request the first time an id is seen. Before
 * that request they put an empty placeholder into a static map, so other refunds with the same id
 * skip the request, and the callback later fills the map and this instance. Getters fall back to
 * those maps while their field is still null or empty, so a refund bound before a response arrives
 * still gets the value later. Refunds sort by payment date, newest first.
 */
package be.alrator.android.partenamut.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import be.alrator.android.partenamut.AppConstants;
import be.alrator.android.partenamut.PartenamutParams;
import be.alrator.android.partenamut.network.ApiRetriever;
import be.alrator.android.partenamut.network.ResponseCallback;
import be.alrator.android.partenamut.util.AppUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson writes these three properties first and in this order. When reading, setters run in the
 * order of the incoming JSON, so setServiceId and downloadCareProvider see hospitaliaCode and
 * serviceDate only if those came earlier in the input.
 */
@JsonPropertyOrder(value = {"hospitaliaChapterCode", "careDate", "careProviderRizivNumber"})
public class Refund implements Parcelable, Comparable<Refund> {

    // Static caches shared by every Refund in the process. A missing key means no request was made
    // yet, and an empty string means a request is pending or found nothing. This one maps a Riziv
    // number to a provider name.
    @JsonIgnore
    public static final HashMap<String, String> CARE_PROVIDERS_MAP = new HashMap<>();
    // Maps an insuranceRefId to one shared summary object. That object stays empty until the
    // request's callback sets its type and product code in place.
    @JsonIgnore
    public static final HashMap<String, InsuranceSummary> INSURANCES_SUMMARIES = new HashMap<>();

    // Keyed by the full query string from genereateServiceIdParam, so the same code on different
    // care dates is looked up and cached separately.
    @JsonIgnore
    public static final HashMap<String, String> SERVICE_NOMENCLATURES_NAMES = new HashMap<>();
    // Maps a careReceiverRefId to the name built as "firstName lastName".
    @JsonIgnore
    public static final HashMap<String, String> CARE_RECEIVERS_MAP = new HashMap<>();

    @JsonIgnore
    private String careReceiver;

    // Bound from JSON careDate. It is part of the nomenclature cache key and is sent with the care
    // provider request.
    @JsonProperty("careDate")
    private Date serviceDate;
    private String serviceProviderName;
    private String serviceName;
    // Nomenclature code from JSON. Setting it starts the service name lookup unless a hospitalia
    // code is already set.
    @JsonProperty("nomenclatureCode")
    private String serviceId;
    private String paymentDate;
    private Float reallyPayedAmountEur;
    private Float refundedAmountEur;
    private String currency;
    // Added to the paid amount by getReallyPayedAmountEur, where null counts as zero.
    private Float refundingMandatoryAmount;


    @JsonIgnore
    private InsuranceSummary insuranceSummary;

    @JsonIgnore
    private String receiverRefId;

    @JsonIgnore
    private String careProviderRizivNumber;

    @JsonIgnore
    private String insuranceRefId;

    // When set, getServiceName returns the HospitaliaCode description instead of a nomenclature
    // name.
    @JsonIgnore
    private String hospitaliaCode;



    public Refund() {
    }

    public String getCareReceiver() {
        // An empty name falls back to the cache, like the provider name, once the pending request
        // of another refund with the same receiver has filled it.
        if(careReceiver == null || careReceiver.isEmpty()){
            if(receiverRefId!=null){
                careReceiver = CARE_RECEIVERS_MAP.get(receiverRefId);
            }
        }
        return careReceiver;
    }

    public Date getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(Date serviceDate) {
        this.serviceDate = serviceDate;
    }

    // An empty name is refilled from the provider cache on each call, so it returns "" while the
    // request is pending and the name once the callback has cached it.
    public String getServiceProviderName() {
        if(serviceProviderName == null || serviceProviderName.isEmpty()){
            if(careProviderRizivNumber!=null){
                serviceProviderName = CARE_PROVIDERS_MAP.get(careProviderRizivNumber);
            }
        }

        return serviceProviderName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    // A hospitalia code takes precedence: its description is looked up on every call without being
    // stored, and "" is returned when HospitaliaCode.find has no match. Otherwise an empty name is
    // filled from the nomenclature cache.
    public String getServiceName() {
        if(hospitaliaCode!=null){
            HospitaliaCode hospCode = HospitaliaCode.find(hospitaliaCode);

            return hospCode != null ? hospCode.getDescription():"";
        }else if(serviceName == null || serviceName.isEmpty()){
            serviceName = SERVICE_NOMENCLATURES_NAMES.get(genereateServiceIdParam());
        }

        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }


    // Builds the string used both as the request parameter and as the cache key. For example,
    // serviceId 101010 gives careDate=<care date in FES_DATE_FORMAT>&codes=101010. If formatting
    // throws, it returns null instead.
    public String genereateServiceIdParam(){
        String finalParam = null;
        try {
            finalParam = "careDate" + "=" + AppConstants.FES_DATE_FORMAT.format(getServiceDate()) + "&" + "codes" + "=" + serviceId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalParam;
    }

    // Jackson calls this for nomenclatureCode, and it starts the name lookup at once. The care
    // date must already be bound for the key to include it, and a hospitalia code bound earlier
    // suppresses the lookup.
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;

        if(hospitaliaCode == null){
            String finalParam = genereateServiceIdParam();
            fetchNomenclatureName(finalParam);
        }
    }

    // A null key, or a key not yet cached, stores "" under that key and sends the request. A
    // cached key copies its name into this refund, and that name may still be "" while another
    // refund's request is pending.
    public void fetchNomenclatureName(final String finalParam) {
        if (finalParam == null || SERVICE_NOMENCLATURES_NAMES.get(finalParam) == null) {
            SERVICE_NOMENCLATURES_NAMES.put(finalParam, "");
            try {
                ApiRetriever.getInstance().getAuthClient().getInsuranceNomenclatureDetails(finalParam, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int statusCode) {
                        super.onSuccess(response, statusCode);

                        JSONObject jRootObject = null;
                        try {
                            jRootObject = new JSONObject(response);
                            // Prefers the first non-mandatory code's description. If that array is
                            // missing or empty, the exception path below tries the first mandatory
                            // code instead.
                            setServiceName(jRootObject.getJSONArray("nonMandatoryInsuranceCodes").getJSONObject(0).getString("description"));

                            // org.json's getString gives the text "null" for a JSON null, so that
                            // case also falls back to the mandatory code, as does a refund with no
                            // care date.
                            if (getServiceDate() == null || getServiceName().equals("null")) {
                                setServiceName(jRootObject.getJSONArray("mandatoryInsuranceCodes").getJSONObject(0).getString("description"));
                            }

                        } catch (Exception e1) {
                            if (jRootObject != null) {
                                try {
                                    setServiceName(jRootObject.getJSONArray("mandatoryInsuranceCodes").getJSONObject(0).getString("description"));
                                } catch (Exception e2) {
                                    ;
                                }
                            }
                        }
                        // Replaces the "" placeholder with the resolved name. If no description
                        // was found, getServiceName rereads the cache and the entry stays "".
                        if(getServiceName()!=null) SERVICE_NOMENCLATURES_NAMES.put(finalParam, getServiceName());
                    }
                });
            } catch (Exception e3) {
                e3.printStackTrace();
            }

        } else {
            // Refunds that hit a pending entry get "" here, and getServiceName picks up the name
            // later because it rereads the cache while the field is empty.
            if (finalParam != null) setServiceName(SERVICE_NOMENCLATURES_NAMES.get(finalParam));
        }

    }

    // Returns the paid amount plus the mandatory refunding amount. For example, 40.0 paid and 12.5
    // mandatory gives 52.5. The stored field and toString keep the paid amount alone.
    public Float getReallyPayedAmountEur() {
        return reallyPayedAmountEur + (refundingMandatoryAmount != null?refundingMandatoryAmount:0);
    }

    public void setReallyPayedAmountEur(Double reallyPayedAmountEur) {
        this.reallyPayedAmountEur = reallyPayedAmountEur.floatValue();
    }

    public Float getRefundedAmountEur() {
        return refundedAmountEur;
    }

    public void setRefundedAmountEur(Double refundedAmountEur) {
        this.refundedAmountEur = refundedAmountEur.floatValue();
    }

    @Override
    public String toString() {
        // Reads the raw serviceName field, so it shows null if no name has been set or resolved
        // yet.
        return serviceName + " " + reallyPayedAmountEur + " \ufffd " + refundedAmountEur + " \ufffd";
    }

    // Lazily takes the shared summary for insuranceRefId. That object may still have no type or
    // product while its request is pending.
    public InsuranceSummary getInsuranceSummary() {
        if(insuranceSummary == null){
            if(insuranceRefId!=null){
                insuranceSummary = INSURANCES_SUMMARIES.get(insuranceRefId);
            }
        }
        return insuranceSummary;
    }

    public void setInsuranceSummary(InsuranceSummary insuranceSummary) {
        this.insuranceSummary = insuranceSummary;
    }

    // Hashes the same six fields that equals compares and reads the fields directly. A service or
    // provider name filled in later by a getter or callback therefore changes the hash.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((reallyPayedAmountEur == null) ? 0 : reallyPayedAmountEur.hashCode());
        result = prime * result + ((refundedAmountEur == null) ? 0 : refundedAmountEur.hashCode());
        result = prime * result + ((serviceDate == null) ? 0 : serviceDate.hashCode());
        result = prime * result + ((serviceId == null) ? 0 : serviceId.hashCode());
        result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
        result = prime * result + ((serviceProviderName == null) ? 0 : serviceProviderName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Refund))
            return false;
        Refund other = (Refund) obj;
        if (reallyPayedAmountEur == null) {
            if (other.reallyPayedAmountEur != null)
                return false;
        } else if (!reallyPayedAmountEur.equals(other.reallyPayedAmountEur))
            return false;
        if (refundedAmountEur == null) {
            if (other.refundedAmountEur != null)
                return false;
        } else if (!refundedAmountEur.equals(other.refundedAmountEur))
            return false;
        if (serviceDate == null) {
            if (other.serviceDate != null)
                return false;
        } else if (!serviceDate.equals(other.serviceDate))
            return false;
        if (serviceId == null) {
            if (other.serviceId != null)
                return false;
        } else if (!serviceId.equals(other.serviceId))
            return false;
        if (serviceName == null) {
            if (other.serviceName != null)
                return false;
        } else if (!serviceName.equals(other.serviceName))
            return false;
        if (serviceProviderName == null) {
            if (other.serviceProviderName != null)
                return false;
        } else if (!serviceProviderName.equals(other.serviceProviderName))
            return false;
        return true;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getHospitaliaCode() {
        return hospitaliaCode;
    }

    public void setHospitaliaCode(String hospitaliaCode) {
        this.hospitaliaCode = hospitaliaCode;
    }

    @Override
    public int compareTo(Refund refund) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        int res = 0;
        Date thisDate = null;
        Date otherDate = null;
        try {
            thisDate = format.parse(paymentDate);
            otherDate = format.parse(refund.getPaymentDate());

            long thisTime = thisDate.getTime();
            long otherTime = otherDate.getTime();

            // Most recent payment first
            if (thisTime > otherTime) res = -1;
            else if (thisTime < otherTime) res = 1;
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(Refund.class.getSimpleName(), "Sort error ! \n" + "Current refund = " + toString() +  "\nOther refund = " + refund.toString());
        }
        return res;
    }

    // Jackson setter for careProviderRizivNumber. A null or "0" number means no provider: the name
    // becomes "" and "" is cached under it. For an unseen number, "" is cached and the provider is
    // requested with getServiceDate(), which is null unless careDate was bound first. Later
    // refunds with that number copy the cached value, which stays "" until the response arrives.
    @JsonSetter("careProviderRizivNumber")
    public void downloadCareProvider(final String careProviderRizivNumber) {
        this.careProviderRizivNumber = careProviderRizivNumber;
        if (careProviderRizivNumber == null || careProviderRizivNumber.equals("0")) {
            setServiceProviderName("");
            CARE_PROVIDERS_MAP.put(careProviderRizivNumber, "");
            return;
        }


        if(CARE_PROVIDERS_MAP.get(careProviderRizivNumber) == null) {
            CARE_PROVIDERS_MAP.put(careProviderRizivNumber, "");
            ApiRetriever.getInstance().getAuthClient().getRefundCareProvider(careProviderRizivNumber, getServiceDate(), new ResponseCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    super.onSuccess(response, statusCode);

                    JSONObject jRootObject;
                    try {
                        jRootObject = new JSONObject(response);
                        // The response is first read as a careProviders list, taking the first
                        // entry's name. If that fails, it is read as one object with a top-level
                        // name. If both fail, the cached "" stays.
                        JSONObject jsonObjectCP = jRootObject.getJSONArray("careProviders").getJSONObject(0);
                        setServiceProviderName(jsonObjectCP.getString("name"));
                        CARE_PROVIDERS_MAP.put(careProviderRizivNumber, getServiceProviderName());


                    } catch (Exception e1) {
                        try {
                            jRootObject = new JSONObject(response);
                            setServiceProviderName(jRootObject.getString("name"));
                            CARE_PROVIDERS_MAP.put(careProviderRizivNumber, getServiceProviderName());
                        } catch (Exception e2) {

                        }
                    }
                }
            });
        }else{
            serviceProviderName = CARE_PROVIDERS_MAP.get(careProviderRizivNumber);
        }

    }

    // A null id gets a fixed vlaamseSocialeBescherming summary, with no request and no cache
    // entry. For an unseen id, an empty summary is cached and filled by the callback. A known id
    // takes the cached object, which may still be empty.
    @JsonSetter("insuranceRefId")
    public void downloadInsuranceSummary(final String insuranceRefId) {
        this.insuranceRefId = insuranceRefId;

        if(insuranceRefId == null){
            insuranceSummary = InsuranceSummary.vlaamseSocialeBescherming();
            return;
        }

        if(INSURANCES_SUMMARIES.get(insuranceRefId) == null) {
            // This local variable shadows the field. The same object goes into the cache now and
            // into this refund in the callback, so every refund sharing the id sees the type and
            // product once they are set on it.
            InsuranceSummary insuranceSummary = new InsuranceSummary();
            INSURANCES_SUMMARIES.put(insuranceRefId,insuranceSummary);
            ApiRetriever.getInstance().getAuthClient().getRefundInsuranceSummary(insuranceRefId, new ResponseCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    super.onSuccess(response, statusCode);

                    try {
                        JSONObject jRootObject = null;

                        try {
                            jRootObject = new JSONObject(response);

                            setInsuranceSummary(insuranceSummary);

                            {
                                // Matches the response's type backendCode against the configured
                                // insurance types by numeric code and stops at the first match.
                                // Without a match, the type stays null.
                                String code = jRootObject.getJSONObject("type").getString("backendCode");
                                for (int i = 0; i < PartenamutParams.insuranceTypesValuesCodes.size(); i++) {
                                    if (PartenamutParams.insuranceTypesValuesCodes.get(i).getCode() == Long.valueOf(code)) {
                                        getInsuranceSummary().setInsuranceType(PartenamutParams.insuranceTypesValuesCodes.get(i));
                                        break;
                                    }
                                }
                            }

                            {
                                String code = jRootObject.getJSONObject("titularInformation").getJSONObject("productCode").getString("backendCode");
                                for (int i = 0; i < PartenamutParams.productCodes.size(); i++) {

                                    // A product matches only when both its backend code and its
                                    // insurance type code agree, so this loop depends on the type
                                    // resolved above.
                                    if (PartenamutParams.productCodes.get(i).getBackendCode() == Long.valueOf(code) && PartenamutParams.productCodes.get(i).getInsuranceTypeCode() == getInsuranceSummary().getInsuranceType().getCode()) {

                                        getInsuranceSummary().setProductCode(PartenamutParams.productCodes.get(i));
                                        break;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        INSURANCES_SUMMARIES.put(insuranceRefId,getInsuranceSummary());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            insuranceSummary = INSURANCES_SUMMARIES.get(insuranceRefId);
        }
    }

    // Jackson setter for careReceiverRefId, using the same caching pattern as
    // downloadCareProvider. The first refund with an id caches "" and requests the user's data,
    // and later refunds copy the cached name.
    @JsonSetter("careReceiverRefId")
    public void downloadReceiverDetails(final String receiverRefId) {
        this.receiverRefId = receiverRefId;
        if(CARE_RECEIVERS_MAP.get(receiverRefId)==null) {
            CARE_RECEIVERS_MAP.put(receiverRefId,"");
            ApiRetriever.getInstance().getAuthClient().getUserData(receiverRefId, new ResponseCallback() {
                @Override
                public void onSuccess(String response, int statusCode) {
                    super.onSuccess(response, statusCode);

                    JSONObject jRootObject;

                    try {
                        jRootObject = new JSONObject(response);
                        // Builds the name as "firstName lastName" from the two values read through
                        // AppUtils.valueFromJson.
                        String newCareReceiver = ((String) AppUtils.valueFromJson(jRootObject, "firstName") + " " + (String) AppUtils.valueFromJson(jRootObject, "lastName"));
                        careReceiver = newCareReceiver;
                        CARE_RECEIVERS_MAP.put(receiverRefId,newCareReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            careReceiver = CARE_RECEIVERS_MAP.get(receiverRefId);
        }
    }

    // Keeps only the chapter object's backendCode. A null map or a non-string code throws, and the
    // exception is swallowed, leaving hospitaliaCode unchanged.
    @JsonSetter("hospitaliaChapterCode")
    public void setHospitaliaChapterCode(Map<String, Object> data) {
        try{
            hospitaliaCode = (String) data.get("backendCode");
        }catch(Exception e){

        }
    }

    public String getReceiverRefId() {
    	return receiverRefId;
    }

    public String getCareProviderRizivNumber() {
    	return careProviderRizivNumber;
    }

    public String getInsuranceRefId() {
    	return insuranceRefId;
    }

    // Stores the refunded value and its currency. A null amount object leaves both unset.
    @JsonProperty("refundingAmount")
    public void setTotalRefunding(Map<String, Object> data) {
        if (data != null) {
            refundedAmountEur = AppUtils.doubleFromObject(data.get("value")).floatValue();
            currency = (String) data.get("currency");
        }
    }

    @JsonProperty("refundingAmountMandatory")
    public void setRefundingMandatoryAmount(Map<String, Object> data){
        if(data!=null){
            refundingMandatoryAmount = AppUtils.doubleFromObject(data.get("value")).floatValue();
        }
    }

    // Stores only the value. This setter never assigns currency, so the currency field comes from
    // refundingAmount alone.
    @JsonProperty("paidAmount")
    public void setTotalPaid(Map<String, Object> data) {
        reallyPayedAmountEur = AppUtils.doubleFromObject(data.get("value")).floatValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Field order must match Refund(Parcel). A null service date is written as -1.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.serviceDate != null ? this.serviceDate.getTime() : -1);
        dest.writeString(this.paymentDate);
        dest.writeString(this.serviceProviderName);
        dest.writeString(this.serviceName);
        dest.writeString(this.serviceId);
        dest.writeValue(this.reallyPayedAmountEur);
        dest.writeValue(this.refundedAmountEur);
        dest.writeString(this.currency);
        dest.writeValue(this.refundingMandatoryAmount);
        // Uses the getter so a receiver name resolved only through the cache is still written.
        dest.writeString(getCareReceiver());
        dest.writeString(this.receiverRefId);
        dest.writeString(this.careProviderRizivNumber);
        dest.writeString(this.insuranceRefId);
        dest.writeString(this.hospitaliaCode);
        // The summary is written by value. After unparceling it is a separate object that is no
        // longer shared through INSURANCES_SUMMARIES or filled by a pending callback.
        dest.writeParcelable(getInsuranceSummary(), flags);
    }

    // Sets fields directly, so no Jackson setter runs and unparceling never starts a network
    // request.
    protected Refund(Parcel in) {
        long tmpServiceDate = in.readLong();
        this.serviceDate = tmpServiceDate == -1 ? null : new Date(tmpServiceDate);
        this.paymentDate = in.readString();
        this.serviceProviderName = in.readString();
        this.serviceName = in.readString();
        this.serviceId = in.readString();
        this.reallyPayedAmountEur = (Float) in.readValue(Float.class.getClassLoader());
        this.refundedAmountEur = (Float) in.readValue(Float.class.getClassLoader());
        this.currency = in.readString();
        this.refundingMandatoryAmount = (Float) in.readValue(Float.class.getClassLoader());
        this.careReceiver = in.readString();
        this.receiverRefId = in.readString();
        this.careProviderRizivNumber = in.readString();
        this.insuranceRefId = in.readString();
        this.hospitaliaCode = in.readString();
        this.insuranceSummary = in.readParcelable(InsuranceSummary.class.getClassLoader());
    }

    public static final Creator<Refund> CREATOR = new Creator<Refund>() {
        @Override
        public Refund createFromParcel(Parcel source) {
            return new Refund(source);
        }

        @Override
        public Refund[] newArray(int size) {
            return new Refund[size];
        }
    };

    // Pairs a product code with an insurance type. Refunds share these objects through
    // INSURANCES_SUMMARIES, and the download callback fills them in place.
    public static class InsuranceSummary implements Parcelable{
        private ProductCode productCode;
        private InsuranceType insuranceType;

        public InsuranceType getInsuranceType() {
            return insuranceType;
        }

        public void setInsuranceType(InsuranceType insuranceType) {
            this.insuranceType = insuranceType;
        }

        public ProductCode getProductCode() {
            return productCode;
        }

        public void setProductCode(ProductCode productCode) {
            this.productCode = productCode;
        }

        public InsuranceSummary() {
        }

        /**
         * Summary used for refunds without an insuranceRefId. Only the type is set, and the
         * product code stays null.
         */
        public static InsuranceSummary vlaamseSocialeBescherming(){
            InsuranceSummary summary = new InsuranceSummary();
            summary.setInsuranceType(new InsuranceType(InsuranceType.CODE_VLAAMSE_SOCIAL_BESCHERMING,"Vlaamse Sociale Bescherming"));

            return summary;
        }

        public InsuranceSummary(ProductCode productCode,InsuranceType insuranceType){
            this.productCode = productCode;
            this.insuranceType = insuranceType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.productCode, flags);
            dest.writeParcelable(this.insuranceType, flags);
        }

        protected InsuranceSummary(Parcel in) {
            this.productCode = in.readParcelable(ProductCode.class.getClassLoader());
            this.insuranceType = in.readParcelable(InsuranceType.class.getClassLoader());
        }

        public static final Creator<InsuranceSummary> CREATOR = new Creator<InsuranceSummary>() {
            @Override
            public InsuranceSummary createFromParcel(Parcel source) {
                return new InsuranceSummary(source);
            }

            @Override
            public InsuranceSummary[] newArray(int size) {
                return new InsuranceSummary[size];
            }
        };
    }
}
