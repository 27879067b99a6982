/*
 * Callback interface with two no-argument methods, onOpen and onClose, neither returning a value.
 */
package mobi.zenraria.ru.ui.views;

public interface OpenCloseCallback
   {
      void onOpen();
      void onClose();
   }
