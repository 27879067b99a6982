/*
 * Fetches the billing offer list, disables each app offer whose named package is already installed
 * on the device, appends one TapjoyOffer and syncs the result into the payment table before
 * returning it.
 */
package mobi.zenraria.ru.task;

import android.content.pm.PackageManager;

import java.util.List;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.serverapi.BillingViewRequest;
import mobi.zenraria.ru.serverapi.model.item.ActionOffer;
import mobi.zenraria.ru.serverapi.model.item.OfferBase;
import mobi.zenraria.ru.serverapi.model.item.TapjoyOffer;
import mobi.zenraria.ru.util.TraceLog;

public class CheckInstalledAppsTask extends BaseTask {

	@Override
	public Object execute() {
		return checkInstalledApps();
	}

	public CheckInstalledAppsTask() {
		super(true);
	}

	public List<OfferBase> checkInstalledApps() {
		TraceLog.trace(0x80);

		List<OfferBase> payments = (List<OfferBase>) new BillingViewRequest().call();
		PackageManager pm = AssistantApplication.getAppContext().getPackageManager();
		for (OfferBase payment : payments) {
			// offers for apps that are already installed are disabled
			if (payment instanceof ActionOffer) {
				String appName = ((ActionOffer) payment).getName();
				boolean bExist = false;
				try {
					// A NameNotFoundException means the package is absent and the offer stays
					// enabled; a successful lookup marks it as installed.
					pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
					bExist = true;
				} catch (PackageManager.NameNotFoundException e) {
					bExist = false;
				}
				if (bExist) {
					payment.setEnabled(false);
				}
			}
		}

		// The TapjoyOffer is appended after the installed-app check, so it is never disabled here,
		// and it is stored with the rest.
		payments.add(new TapjoyOffer());
		PaymentTable.syncPayments(payments);
		return payments;

	}
}
