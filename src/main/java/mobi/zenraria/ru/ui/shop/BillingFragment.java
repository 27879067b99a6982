package mobi.zenraria.ru.ui.shop;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.HashMap;

import mobi.zenraria.ru.controller.SettingsCommands;

/**
 * A list screen that sells through Google Play in-app billing: binds the billing service, asks it
 * for buy intents and prices, and has the server verify a purchase.
 */
public abstract class BillingFragment extends BaseListFragment {

    BillingFragmentConnection billingConnection;
    /** The price (or preload) task; started at most once. */
    AsyncTask<?, ?, ?> purchaseTask;
    /** Request id of the buy-intent payload request. */
    String payload;
    /** Request id of the purchase verification that runTask started. */
    String verifyRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingConnection = new BillingFragmentConnection(this);
        // Binding starts here; items load only once the service connects (LoadItemsRunnable).
        billingConnection.onInterfaceConnected(getActivity());
    }

    @Override
    public void onDestroy() {
        // getActivity() is still set in onDestroy, so unbinding uses the same activity as binding.
        billingConnection.onInterfaceDisconnected(getActivity());
        super.onDestroy();
    }

    /** Has the server verify a purchase; the reply is the new Stats. */
    void runTask(String purchaseData, String signature) {
        // String.valueOf turns a null payload into "null" rather than throwing.
        verifyRequestId = SettingsCommands.requestTripleText(String.valueOf(payload), purchaseData, signature, resultReceiver);
    }

    void runTask(ProgressDialog dialog, String purchaseData, String signature) {
        dialog.show();
        runTask(purchaseData, signature);
    }

    void runOnUi(Runnable r) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(r);
        }
    }

    /** Billing is connected and the view exists. */
    boolean isReady() {
        // Both are needed: prices can't be fetched unbound and can't be shown without a view.
        return billingConnection.getBillingService() != null && getView() != null;
    }

    /** Play's prices by product id (AliasInfoTask). */
    protected abstract void onItemsLoaded(HashMap<String, String> prices);

    /** Called once billing is ready. */
    protected abstract void loadItems();

    @Override
    public void onRequestFinished(String requestId, Object result) {
        // Every reply passes onPurchaseResult and onRequestResult before the superclass handles
        // it.
        onPurchaseResult(requestId, result);
    }

    public void onPurchaseResult(String requestId, Object result) {
        onRequestResult(requestId, result);
    }

    public void onRequestResult(String requestId, Object result) {
        // This must be super; calling onRequestFinished here would loop back through
        // onPurchaseResult.
        super.onRequestFinished(requestId, result);
    }
}
