/*
 * Binds to the in-app billing service and runs a check on it once bound. Subclasses supply an
 * activity, runnables that are posted to its UI thread on success or failure, and a readiness
 * callback. The base connection calls the overridden hooks: asInterface turns the binder into the
 * billing interface, onServiceConnected3 passes it to onBillingConnected, and disconnection
 * reaches onBillingDisconnecting.
 */
package mobi.zenraria.ru.h;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.content.TypedServiceConnection;

public abstract class BillingConnection extends TypedServiceConnection {
	protected IInAppBillingService billingService;

	@Override
	protected void onServiceConnected3(IInterface service) {
		onBillingConnected((IInAppBillingService) service);
	}

	@Override
	protected void onServiceDisconnecting(IInterface service) {
		onBillingDisconnecting((IInAppBillingService) service);
	}

	@Override
	protected IInterface asInterface(IBinder service) {
		return toBillingService(service);
	}

	public BillingConnection(Intent intent) {
		super(intent, 1);
	}

	protected IInAppBillingService toBillingService(IBinder service) {
		return IInAppBillingService.Stub.asInterface(service);
	}

	protected void onBillingConnected(IInAppBillingService service) {
		try {
			// A result of 0 is the only success case: the service is stored, the success runnable
			// goes to the UI thread, and onBillingReady then runs on the current thread rather
			// than the UI thread.
			if (service.a(3, AssistantApplication.getAppPackage(), "inapp") == 0) {
				this.billingService = service;
				final Runnable r = getSuccessRunnable(service);
				if (r != null) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(r);
					}
				}
				onBillingReady(this.billingService);
			} else {
				// billing error
				Runnable r = getErrorRunnable();
				if (r != null) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(r);
					}
				}
			}
		} catch (RemoteException e) {
			// A remote failure is only printed, so billingService stays unset and neither runnable
			// is posted.
			e.printStackTrace();
		}
	}

	public IInAppBillingService getBillingService() {
		return billingService;
	}

	protected void onBillingDisconnecting(IInAppBillingService service) {

	}

	public abstract Runnable getErrorRunnable();

	public abstract void onBillingReady(IInAppBillingService service);

	public abstract Runnable getSuccessRunnable(IInAppBillingService service);

	public abstract Activity getActivity();

}
