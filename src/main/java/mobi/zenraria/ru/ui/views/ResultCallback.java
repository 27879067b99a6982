/*
 * Callback interface whose single method, onResult, receives one boolean and returns nothing.
 */
package mobi.zenraria.ru.ui.views;

public interface ResultCallback
   {
      void onResult( boolean res );
   }
