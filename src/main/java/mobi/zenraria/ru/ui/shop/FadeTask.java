/*
 * Runs one step of the main buttons' fade, sharing alpha, handler, fadeTask and rootView with
 * MainButtonsFragment, which starts and cancels the chain.
 */
package mobi.zenraria.ru.ui.shop;

import android.annotation.TargetApi;
import android.os.Build;

import mobi.zenraria.ru.AssistantApplication;

class FadeTask implements Runnable {

	final MainButtonsFragment owner;

	FadeTask(MainButtonsFragment owner) {
		this.owner = owner;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void run() {
		owner.alpha *= 0.9f;
		// From 1.0 the chain runs twelve times: 0.9^11 ≈ 0.314 still reposts, while 0.9^12 ≈ 0.282
		// is clamped to 0.3 and ends it.
		if (owner.alpha < 0.3f) {
			owner.alpha = 0.3f;
		}
		else {
			owner.handler.postDelayed(owner.fadeTask, 5000);
		}

		if (AssistantApplication.isHoneycomb()) {
			owner.rootView.setAlpha(owner.alpha);
		}
	}
}
