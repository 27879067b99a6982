/*
 * Requests a billing refill by refill id after BaseTask has ensured a session, and returns the
 * purchase info.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.BillingRefillRequest;
import mobi.zenraria.ru.serverapi.model.PurchaseInfo;
import mobi.zenraria.ru.util.TraceLog;

public class IntegerTextRequest extends BaseTask<PurchaseInfo> {

    private int refillId;
    private String productId;

    public IntegerTextRequest(int refillId, String productId) {
        super(true);
        this.refillId = refillId;
        this.productId = productId;
    }

    @Override
    public PurchaseInfo execute() {
        return loadPurchaseInfo();
    }

    public PurchaseInfo loadPurchaseInfo() {
        TraceLog.trace(128);
        BillingRefillRequest call = new BillingRefillRequest(refillId);
        PurchaseInfo purchaseInfo = call.call();
        // The product id is not sent in the request; it is attached to the result so the caller
        // gets it back with the purchase info.
        purchaseInfo.setProductId(productId);
        return purchaseInfo;
    }
}
