/*
 * Flips the game button's pressed state on each click by passing the opposite of its current
 * pressed flag to setPressedState.
 */
package mobi.zenraria.ru.ui.views;

import android.view.View;

class GameButtonClickListener
      implements View.OnClickListener
   {
      GameButtonClickListener( GameButtonView button )
         {
            this.button = button;
         }
      final GameButtonView button;
      @Override
      public void onClick( View v )
         {
            button.setPressedState( !button.pressed );
         }
   }
