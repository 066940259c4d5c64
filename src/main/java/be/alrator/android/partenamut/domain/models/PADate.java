/*
 * Plain data holder for one date-and-amount row of a declaration. Every field is a nullable
 * wrapper, so a row not yet stored can leave id null.
 */
package be.alrator.android.partenamut.domain.models;

import java.util.Date;

/**
 * Entity mapped to table "PADATE": one date and amount of a declaration.
 */
public class PADate {

    private Long id;
    private Date date;
    private Double amount;
    /**
     * Holds the id of the owning PADeclaration; PADeclaration.getDates selects rows by matching
     * this column against its own id.
     */
    private Long declarationId;

    public PADate() {
    }

    public PADate(Long id, Date date, Double amount, Long declarationId) {
        this.id = id;
        this.date = date;
        this.amount = amount;
        this.declarationId = declarationId;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public Double getAmount() {
        return amount;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }
    public Long getDeclarationId() {
        return declarationId;
    }
    public void setDeclarationId(Long declarationId) {
        this.declarationId = declarationId;
    }
}
