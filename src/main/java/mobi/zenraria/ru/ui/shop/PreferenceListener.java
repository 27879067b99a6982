/*
 * Refreshes the shop pager whenever the SPEECH preference key changes and ignores every other key;
 * ShopFragment registers it only while resumed.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.SharedPreferences;

class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ShopFragment fragment;

    PreferenceListener(ShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("mobi.zenraria.ru.preferences.SPEECH".equals(key))
            fragment.pagerAdapter.notifyDataSetChanged();
    }
}
