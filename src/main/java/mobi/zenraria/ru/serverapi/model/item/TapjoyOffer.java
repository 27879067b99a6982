package mobi.zenraria.ru.serverapi.model.item;

/**
 * Offer with no fields of its own; reward type 2, priority 3.
 */
public class TapjoyOffer extends OfferBase {
    public TapjoyOffer() {
        super();
        // fixed status value that marks the Tapjoy entry
        status = "tapjoy".hashCode();
    }


    @Override
    public int getRewardType() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 3;
    }
}
