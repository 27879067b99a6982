/*
 * Callback interface with one method, onTrigger, taking no arguments and returning nothing.
 */
package mobi.zenraria.ru.ui.views;

public interface TriggerCallback
   {
      void onTrigger();
   }
