/*
 * Describes one row of the purchases table, keyed by order id, holding the raw transaction JSON,
 * purchase time, product id and a nullable verified flag. PurchaseDao_Impl binds these fields to
 * SQL columns and maps rows back through the setters.
 */
package re.notifica.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

import re.notifica.billing.Purchase;

@Entity(tableName = "purchases")
public class PurchaseEntity {
    @ColumnInfo(name = "_id")
    @PrimaryKey
    @NonNull
    private String id;

    @ColumnInfo(name = "transaction_json")
    private String transactionJSON;

    @ColumnInfo(name = "time")
    private Date time;

    @ColumnInfo(name = "product_id")
    private String productId;

    /**
     * Nullable: the DAO stores null as NULL, true as 1 and false as 0.
     */
    @ColumnInfo(name = "verified")
    private Boolean verified;


    /**
     * Copies order id, original JSON, time and product id from a billing Purchase; verified is
     * left null, so it is stored as NULL until set.
     */
    public static PurchaseEntity from(Purchase purchase) {
        PurchaseEntity entity = new PurchaseEntity();

        entity.setId(purchase.getOrderId());
        entity.setTransactionJSON(purchase.getOriginalJson());
        entity.setTime(purchase.getPurchaseTime());
        entity.setProductId(purchase.getProductId());

        return entity;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransactionJSON() {
        return transactionJSON;
    }

    public void setTransactionJSON(String jsonString) {
        this.transactionJSON = jsonString;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date timestamp) {
        this.time = timestamp;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }
}
