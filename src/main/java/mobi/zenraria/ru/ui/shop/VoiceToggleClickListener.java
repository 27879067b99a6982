/*
 * Toggles speech in Prefs on each click and updates the button to offer the opposite action.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.util.Prefs;

class VoiceToggleClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;

    VoiceToggleClickListener(ShopItemFragment fragment)
    {

        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {

        // Turning speech off sets the label and icon to the "on" action, tells the shop listener
        // through onVoiceDisabled and logs turn_off_voice; turning it on only updates the button
        // and logs turn_on_voice, with no listener call. The parent must be a ShopFragment.
        if (Prefs.isSpeechEnabled()) {
            this.fragment.actionText.setText(R.string.shop_item_voice_on);
            this.fragment.actionIcon.setImageResource(R.drawable.ic_shop_turn_on);
            Prefs.setSpeechEnabled(false, true);
            ShopListener listener = ((ShopFragment) this.fragment.getParentFragment()).getListener();
            if (listener != null) {
                listener.onVoiceDisabled();
            }
            AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("product", "turn_off_voice", "shop"));
            return;
        }
        this.fragment.actionText.setText(R.string.shop_item_voice_off);
        this.fragment.actionIcon.setImageResource(R.drawable.ic_shop_turn_off);
        Prefs.setSpeechEnabled(true, true);
        AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("product", "turn_on_voice", "shop"));
    }
}
