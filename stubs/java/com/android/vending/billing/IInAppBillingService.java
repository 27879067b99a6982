// Stand-in for Google Play In-app Billing v3 (the IInAppBillingService AIDL, isBillingSupported under
// its obfuscated name a): not the real service. Stub.asInterface answers locally: billing is
// supported and nothing is paid for; only a test's own call to Stub.setPurchased marks a product.
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public interface IInAppBillingService extends IInterface {

    /** isBillingSupported(apiVersion, packageName, type): 0 = OK, 3 = billing unavailable. */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    boolean isPurchased(String productId) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IInAppBillingService {
        private static final Set<String> purchased = new HashSet<>();

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return new Stub() {
            };
        }

        /** For tests only: mark a product as bought. */
        public static synchronized void setPurchased(String productId, boolean value) {
            if (value) {
                purchased.add(productId);
            } else {
                purchased.remove(productId);
            }
        }

        @Override
        public int a(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public boolean isPurchased(String productId) {
            synchronized (Stub.class) {
                return purchased.contains(productId);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
