/*
 * Holds a declaration's own fields and reaches its related rows by matching their link column
 * against this object's id. Dates are cached in one list that callers edit in place, while images
 * are queried again on every call. The document type is a single row whose link setDocumentType
 * moves from one row to another. Every related lookup needs id to be set, so an unsaved
 * declaration sees no dates, no images and no type.
 */
package be.alrator.android.partenamut.domain.models;

import be.alrator.android.partenamut.Partenamut;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "PADECLARATION": the scan declaration in progress. Its dates, images and
 * document type live in their own tables, linked by DECLARATION_ID, and are read through
 * Partenamut.daoSession.
 */
public class PADeclaration {

    private Long id;
    private String title;
    private Double amount;
    private String member;
    private Date date;
    /**
     * Starts as FALSE rather than null, but the full constructor can still pass null here.
     */
    private Boolean sent = Boolean.FALSE;
    private String providerName;
    private String reason;
    private String distance;
    /**
     * The from and to fields are the two ends of a trip, and toString prints each end as street,
     * number, post code and country.
     */
    private String fromStreet;
    private String fromCountry;
    private String fromNumber;
    private String fromPostCode;
    private String toStreet;
    private String toCountry;
    private String toNumber;
    private String toPostCode;

    /** Loaded on the first getDates(), then handed out as the same live list. */
    private ArrayList<PADate> dates;

    /** A new declaration is unsent, so the query for SENT = 0 finds it again. */
    public PADeclaration() {
    }

    /**
     * Sets every column field directly and leaves dates null, so the list is still loaded lazily
     * on the first getDates().
     */
    public PADeclaration(Long id, String title, Double amount, String member, Date date, Boolean sent,
            String providerName, String reason, String distance, String fromStreet, String fromCountry,
            String fromNumber, String fromPostCode, String toStreet, String toCountry, String toNumber,
            String toPostCode) {
        this.id = id;
        this.title = title;
        this.amount = amount;
        this.member = member;
        this.date = date;
        this.sent = sent;
        this.providerName = providerName;
        this.reason = reason;
        this.distance = distance;
        this.fromStreet = fromStreet;
        this.fromCountry = fromCountry;
        this.fromNumber = fromNumber;
        this.fromPostCode = fromPostCode;
        this.toStreet = toStreet;
        this.toCountry = toCountry;
        this.toNumber = toNumber;
        this.toPostCode = toPostCode;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public Double getAmount() {
        return amount;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }
    public String getMember() {
        return member;
    }
    public void setMember(String member) {
        this.member = member;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public Boolean getSent() {
        return sent;
    }
    public void setSent(Boolean sent) {
        this.sent = sent;
    }
    public String getProviderName() {
        return providerName;
    }
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
    public String getReason() {
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }
    public String getDistance() {
        return distance;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getFromStreet() {
        return fromStreet;
    }
    public void setFromStreet(String fromStreet) {
        this.fromStreet = fromStreet;
    }
    public String getFromCountry() {
        return fromCountry;
    }
    public void setFromCountry(String fromCountry) {
        this.fromCountry = fromCountry;
    }
    public String getFromNumber() {
        return fromNumber;
    }
    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }
    public String getFromPostCode() {
        return fromPostCode;
    }
    public void setFromPostCode(String fromPostCode) {
        this.fromPostCode = fromPostCode;
    }
    public String getToStreet() {
        return toStreet;
    }
    public void setToStreet(String toStreet) {
        this.toStreet = toStreet;
    }
    public String getToCountry() {
        return toCountry;
    }
    public void setToCountry(String toCountry) {
        this.toCountry = toCountry;
    }
    public String getToNumber() {
        return toNumber;
    }
    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }
    public String getToPostCode() {
        return toPostCode;
    }
    public void setToPostCode(String toPostCode) {
        this.toPostCode = toPostCode;
    }

    /** The dates of this declaration, loaded once; callers add to and remove from this list. */
    public ArrayList<PADate> getDates() {
        // Once the cache is non-null it is never refreshed, so rows inserted into the table by
        // other code after the first call do not appear here.
        if (dates == null) {
            dates = new ArrayList<>();
            // With no id there is nothing to match, so an unsaved declaration caches an empty
            // list. Storing it later does not trigger a reload, because dates is already non-null.
            if (id != null) {
                // queryRaw appends this WHERE clause to the table's select and binds the id as
                // text; for example, id 7 fills the ? placeholder as "7".
                dates.addAll(Partenamut.daoSession.getPADateDao().queryRaw(
                        "WHERE " + PADateDao.Properties.DeclarationId.columnName + " = ?", String.valueOf(id)));
            }
        }
        return dates;
    }

    /** The stored images of this declaration, as a new list. */
    public ArrayList<PATempImage> getDocumentsPaths() {
        // Edits to the returned list never reach the table, and the next call does not see them.
        ArrayList<PATempImage> images = new ArrayList<>();
        if (id != null) {
            images.addAll(Partenamut.daoSession.getPATempImageDao().queryRaw(
                    "WHERE " + PATempImageDao.Properties.DeclarationId.columnName + " = ?", String.valueOf(id)));
        }
        return images;
    }

    /** The document type whose DECLARATION_ID points at this declaration, or null. */
    public PADocumentType getDocumentType() {
        if (id == null) {
            return null;
        }
        List<PADocumentType> types = Partenamut.daoSession.getPADocumentTypeDao().queryRaw(
                "WHERE " + PADocumentTypeDao.Properties.DeclarationId.columnName + " = ?", String.valueOf(id));
        // Several rows could point at the same declaration, but only the first one the query
        // returns is used.
        return types.isEmpty() ? null : types.get(0);
    }

    /** Moves the link to the given type and stores it; the previous type is unlinked. */
    public void setDocumentType(PADocumentType documentType) {
        PADocumentTypeDao dao = Partenamut.daoSession.getPADocumentTypeDao();
        // Read before any change, so the old link is still known when documentType is a different
        // row.
        PADocumentType previous = getDocumentType();
        // The comparison is by reference. If the same row arrives as another object, it is first
        // unlinked here and then relinked by the insertOrReplace below, so it ends up linked.
        if (previous != null && previous != documentType) {
            previous.setDeclarationId(null);
            dao.update(previous);
        }
        // Passing null only clears the previous link and leaves the declaration without a type.
        if (documentType != null) {
            // If id is still null, the row is stored with no link, so getDocumentType will not
            // find it.
            documentType.setDeclarationId(id);
            // insertOrReplace keys on the String ID column: a type not yet in the table is added,
            // and an existing one is overwritten with all its fields.
            dao.insertOrReplace(documentType);
        }
    }

    @Override
    public String toString() {
        return "PADeclaration{id=" + id + ", title=" + title + ", amount=" + amount + ", member=" + member
                + ", date=" + date + ", sent=" + sent + ", providerName=" + providerName + ", reason=" + reason
                + ", distance=" + distance + ", from=" + fromStreet + " " + fromNumber + " " + fromPostCode
                + " " + fromCountry + ", to=" + toStreet + " " + toNumber + " " + toPostCode + " " + toCountry + "}";
    }
}
