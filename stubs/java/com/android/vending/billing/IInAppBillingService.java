// Stand-in for Google Play In-app Billing v3 (the IInAppBillingService AIDL, isBillingSupported under
// its obfuscated name a): not the real service. Stub.asInterface answers locally that billing is
// supported. It answers unpaid: a buy intent only for a product that a test's own call to
// setBuyIntent gave one, and prices only for products that a test's call to setPrice priced.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IInAppBillingService extends IInterface {

    /** isBillingSupported(apiVersion, packageName, type): 0 = OK, 3 = billing unavailable. */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    /** RESPONSE_CODE and DETAILS_LIST (JSON with productId and price) for ITEM_ID_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** RESPONSE_CODE and, when 0, BUY_INTENT. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub extends android.os.Binder implements IInAppBillingService {
        private static final Map<String, String> prices = new HashMap<String, String>();
        private static final Map<String, PendingIntent> buyIntents = new HashMap<String, PendingIntent>();

        /** For tests: the product's price text. */
        public static void setPrice(String sku, String price) {
            prices.put(sku, price);
        }

        /** For tests: the intent that buying the product starts. */
        public static void setBuyIntent(String sku, PendingIntent buyIntent) {
            buyIntents.put(sku, buyIntent);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            // Any binder, null included, gets a local stub; the AIDL asInterface returns null for
            // null and a proxy for a remote binder.
            return new Stub() {
            };
        }

        @Override
        public int a(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (prices.containsKey(sku)) {
                    details.add("{\"productId\":\"" + sku + "\",\"price\":\"" + prices.get(sku) + "\"}");
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            PendingIntent intent = buyIntents.get(sku);
            // 1 = the user cancelled: no purchase happens
            result.putInt("RESPONSE_CODE", intent != null ? 0 : 1);
            result.putParcelable("BUY_INTENT", intent);
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
