/*
 * Loads the private config preferences file when this holder class is first used, through lazy
 * class initialization.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.zenraria.ru.AssistantApplication;

class ConfigPrefsHolder
{
    static final SharedPreferences configPrefs =
            AssistantApplication.getAppContext().getSharedPreferences("mobi.zenraria.ru.config", Context.MODE_PRIVATE);
}
