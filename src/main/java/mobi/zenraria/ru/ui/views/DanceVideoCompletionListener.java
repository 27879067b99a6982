/*
 * When playback ends, sets the video view's current and target states to 5 and hides its media
 * controller if one is set. It then hands the view's own player, not the argument, to the
 * completion listener registered on the view, if any.
 */
package mobi.zenraria.ru.ui.views;

import android.media.MediaPlayer;

class DanceVideoCompletionListener
      implements MediaPlayer.OnCompletionListener
   {
      DanceVideoCompletionListener( DanceVideoView videoView )
         {
            this.videoView = videoView;
         }
      final DanceVideoView videoView;
      @Override
      public void onCompletion( MediaPlayer mp )
         {
            // 5: playback completed
            videoView.currentState = 5;
            videoView.targetState = 5;
            if( null != videoView.mediaController )
               {
                  videoView.mediaController.hide();
               }
            if( null != videoView.completionListener )
               {
                  videoView.completionListener.onCompletion( videoView.mediaPlayer );
               }
         }
   }
