/*
 * Supplies BillingConnection with the bind intent for Play's billing service and with its hooks.
 * The success hook yields a LoadItemsRunnable, so the fragment's loadItems runs, while the error
 * hook yields no runnable. getBuyIntent uses the billingService field that the base class holds.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.h.BillingConnection;
import mobi.zenraria.ru.h.ResponseCodes;
import mobi.zenraria.ru.util.TraceLog;

/**
 * The billing connection of a BillingFragment: once billing is supported the fragment loads its
 * items; it makes the buy intents.
 */
class BillingFragmentConnection extends BillingConnection {

    final BillingFragment fragment;

    BillingFragmentConnection(BillingFragment fragment) {
        // Setting the package restricts the bind to the Play Store app.
        super(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"));
        this.fragment = fragment;
    }

    /** The buy intent for the product, or null when billing is not connected or refuses. */
    PendingIntent getBuyIntent(String sku, String payload) {
        // Not bound yet, or already unbound: no intent.
        if (billingService == null) {
            return null;
        }
        try {
            Bundle result = billingService.getBuyIntent(3, AssistantApplication.getAppPackage(), sku, "inapp", payload);
            // Only code 0 yields the BUY_INTENT PendingIntent; any other code is logged with the
            // sku and ends in null.
            if (ResponseCodes.getResponseCode(result) == 0) {
                return result.getParcelable("BUY_INTENT");
            }
            TraceLog.debug(262144, "getBuyIntent", sku, ResponseCodes.getResponseCode(result));
        } catch (RemoteException e) {
            // A failed remote call also ends in null, so callers must null-check the result.
            TraceLog.logException(262144, e);
        }
        return null;
    }

    @Override
    public Runnable getErrorRunnable() {
        // No runnable on error, so a failed connection leaves the fragment's items unloaded.
        return null;
    }

    @Override
    public void onBillingReady(IInAppBillingService service) {
    }

    @Override
    public Runnable getSuccessRunnable(IInAppBillingService service) {
        return new LoadItemsRunnable(fragment);
    }

    @Override
    public Activity getActivity() {
        // Null while the fragment is detached.
        return fragment.getActivity();
    }
}
