/*
 * doInBackground queries Play off the UI thread and onPostExecute hands the map over on the UI
 * thread. The map is never null: it is empty when billing is unbound, Play refuses or the reply is
 * unreadable, and it may be partial after a failure midway.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.h.ResponseCodes;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Asks Google Play for the prices of the given products (the shop's items, the wallet's coin packs)
 * and hands them, by product id, to the billing fragment.
 */
class AliasInfoTask extends AsyncTask<Object, Void, HashMap<String, String>> {

    final BillingFragment owner;
    final ArrayList<String> productIds;

    AliasInfoTask(BillingFragment owner, ArrayList<String> productIds) {
        this.owner = owner;
        this.productIds = productIds;
    }

    @Override
    protected HashMap<String, String> doInBackground(Object... params) {
        HashMap<String, String> prices = new HashMap<String, String>();
        IInAppBillingService service = owner.billingConnection.getBillingService();
        // With no bound service the owner gets an empty map rather than null.
        if (service == null) {
            return prices;
        }
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", productIds);
            Bundle details = service.getSkuDetails(3, AssistantApplication.getAppPackage(), "inapp", query);
            // 0 is Play's success code; any other code, or a reply without DETAILS_LIST, leaves
            // the map empty.
            if (ResponseCodes.getResponseCode(details) == 0 && details.containsKey("DETAILS_LIST")) {
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject product = new JSONObject(json);
                    // A duplicate productId keeps the later price.
                    prices.put(product.getString("productId"), product.getString("price"));
                }
            }
        } catch (Exception e) {
            // Any remote or JSON failure stops the loop, and prices already put stay in the map.
            TraceLog.logException(262144, e);
        }
        return prices;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> prices) {
        // Runs even for an empty map, so onItemsLoaded must handle no prices.
        owner.onItemsLoaded(prices);
    }
}
