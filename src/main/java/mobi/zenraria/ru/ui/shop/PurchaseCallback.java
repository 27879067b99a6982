/*
 * Listener for the agreement dialog that the wallet shows before a purchase while the stored
 * profile is not enabled.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;

class PurchaseCallback implements ToggleListener {
    private final WalletFragment fragment;
    private final Promotion promotion;
    private final LinkOffer offer;

    PurchaseCallback(WalletFragment fragment, Promotion promotion, LinkOffer offer) {
        this.fragment = fragment;
        this.promotion = promotion;
        this.offer = offer;
    }

    @Override
    public void onToggled(boolean newState) {
        // Only acceptance acts: the profile is marked enabled and saved before the purchase
        // request starts. Declining does nothing.
        if(newState == true) {
            promotion.setEnabled(true);
            ProfileTable.insertProfile(promotion);
            fragment.handlePurchaseRequest(offer);
        }
    }
}
