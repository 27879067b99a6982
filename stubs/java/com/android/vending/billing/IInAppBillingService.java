// Stand-in for Google Play In-app Billing v3 (the IInAppBillingService AIDL, isBillingSupported under
// its obfuscated name a): not the real service. Stub.asInterface answers locally that billing is
// supported; it knows of no purchase (the calls that buy or list purchases come with the shop screens).
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** isBillingSupported(apiVersion, packageName, type): 0 = OK, 3 = billing unavailable. */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return new Stub() {
            };
        }

        @Override
        public int a(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
