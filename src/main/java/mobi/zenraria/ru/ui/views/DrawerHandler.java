/*
 * Drives the sliding drawer's animation through the message queue. A message whose what is 1000
 * runs one doAnimation step on this handler's thread, and every other message is ignored.
 */
package mobi.zenraria.ru.ui.views;

import android.os.Handler;
import android.os.Message;

class DrawerHandler
      extends Handler
   {
      DrawerHandler( SlidingDrawer drawer )
         {
            this.drawer = drawer;
         }
      final SlidingDrawer drawer;
      @Override
      public void handleMessage( Message m )
         {
            switch( m.what )
               {
                  // animation step
                  case 1000:
                     drawer.doAnimation();
                     break;
                  default:
                     break;
               }
         }
   }
