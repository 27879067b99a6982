/*
 * Callback interface with one method, onDismiss, taking no arguments and returning nothing.
 */
package mobi.zenraria.ru.ui.views;

public interface DismissCallback
   {
      void onDismiss();
   }
