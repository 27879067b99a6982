/*
 * Handles a click on the video error dialog's button. If the video view has a registered
 * completion listener, it is passed the view's player, so the listener is told the same way as
 * when playback finishes.
 */
package mobi.zenraria.ru.ui.views;

import android.content.DialogInterface;

class ErrorDialogClickListener
      implements DialogInterface.OnClickListener
   {
      ErrorDialogClickListener( DanceVideoErrorListener listener )
         {
            errorListener = listener;
         }
      final DanceVideoErrorListener errorListener;
      @Override
      public void onClick( DialogInterface dialog, int which )
         {
            if( null != errorListener.videoView.completionListener )
               {
                  errorListener.videoView.completionListener.onCompletion( errorListener.videoView.mediaPlayer );
               }
         }
   }
