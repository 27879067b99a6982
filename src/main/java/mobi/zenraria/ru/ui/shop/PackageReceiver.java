package mobi.zenraria.ru.ui.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An app was installed: the wallet asks for the reward of an install offer of that app.
 */
class PackageReceiver extends BroadcastReceiver {
	final WalletFragment fragment;

	PackageReceiver(WalletFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data is package:<name>.
		if(intent.getData() != null) {
			// getSchemeSpecificPart drops the scheme, so "package:com.example.app" gives
			// "com.example.app".
			new AccountLoadTask(fragment).execute(new String[] {intent.getData().getSchemeSpecificPart()});
		}
	}
}
