/*
 * Mirrors a speech preference changed elsewhere onto the fragment's toggle and ignores other keys.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.SharedPreferences;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.Prefs;

class SpeechPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        final SettingsFragment fragment;

        SpeechPrefListener(SettingsFragment fi) {
            fragment = fi;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("mobi.zenraria.ru.preferences.SPEECH".equals(key)) {
                boolean enabled = Prefs.isSpeechEnabled();
                // The toggle is null until onActivityCreated. A toggle that already matches needs
                // no change, which also covers the fragment's own write from onCheckedChanged.
                if (fragment.speechToggle != null && fragment.speechToggle.isChecked() != enabled) {
                    // Detached during the flip so onCheckedChanged neither saves the pref again
                    // nor logs an analytics event; the fragment is reattached afterwards.
                    fragment.speechToggle.setOnCheckedChangeListener(null);
                    fragment.speechToggle.toggle();
                    fragment.speechToggle.setBackgroundResource(enabled ? R.drawable.bg_toggle_checked_selector : R.drawable.bg_toggle_unchecked_selector);
                    fragment.speechToggle.setOnCheckedChangeListener(fragment);
                }
            }
        }
    }
