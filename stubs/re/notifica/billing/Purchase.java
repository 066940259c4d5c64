// Stand-in for the push SDK's in-app purchase record. Billing is not rebuilt: nothing in the
// stand-in creates or grants a purchase; this only carries the fields PurchaseEntity stores.
package re.notifica.billing;

import java.util.Date;

public class Purchase {

    private String orderId;
    private String productId;
    private Date purchaseTime;
    private String originalJson;

    public Purchase(String orderId, String productId, Date purchaseTime, String originalJson) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.originalJson = originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public Date getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
