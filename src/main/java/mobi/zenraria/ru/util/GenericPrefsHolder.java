/*
 * Loads the private generic preferences file when this holder class is first used, through lazy
 * class initialization.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.zenraria.ru.AssistantApplication;

class GenericPrefsHolder
{
    static final SharedPreferences genericPrefs =
            AssistantApplication.getAppContext().getSharedPreferences("mobi.zenraria.ru.generic", Context.MODE_PRIVATE);
}
