/*
 * MediaPlayer listener that copies the player's video size into DanceVideoView. When both sides
 * are known, it fixes the surface holder to that size and requests a new layout.
 */
package mobi.zenraria.ru.ui.views;

import android.media.MediaPlayer;

/**
 * Listener that keeps the view's video size and sizes its surface to it.
 */
class DanceVideoSizeChangedListener
      implements MediaPlayer.OnVideoSizeChangedListener
   {
      DanceVideoSizeChangedListener( DanceVideoView videoView )
         {
            this.videoView = videoView;
         }
      final DanceVideoView videoView;
      @Override
      public void onVideoSizeChanged( MediaPlayer mp, int width, int height )
         {
            videoView.videoWidth = mp.getVideoWidth();
            videoView.videoHeight = mp.getVideoHeight();
            // A zero side means no size is known yet, for example with no video track, so the
            // surface is left as it was.
            if( videoView.videoWidth != 0 && videoView.videoHeight != 0 )
               {
                  videoView.getHolder().setFixedSize( videoView.videoWidth, videoView.videoHeight );
                  videoView.requestLayout();
               }
         }
   }
