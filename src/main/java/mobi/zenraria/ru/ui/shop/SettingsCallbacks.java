/*
 * Host hooks for a picked shortcut's title and for speech being switched off.
 */
package mobi.zenraria.ru.ui.shop;

public interface SettingsCallbacks {

    public void showTitle(CharSequence title);
    public void onVoiceDisabled();

}
