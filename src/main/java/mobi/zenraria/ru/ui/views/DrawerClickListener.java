/*
 * Toggles the sliding drawer with animation when the view it listens to is clicked. This happens
 * only while the drawer is unlocked and animateOnClick is set.
 */
package mobi.zenraria.ru.ui.views;

import android.view.View;

class DrawerClickListener
      implements View.OnClickListener
   {
      DrawerClickListener( SlidingDrawer drawer )
         {
            this.drawer = drawer;
         }
      final SlidingDrawer drawer;
      @Override
      public void onClick( View v )
         {
            if( !drawer.locked && drawer.animateOnClick )
               {
                  drawer.animateToggle();
               }
         }
   }
