/*
 * Keeps the video view's player in step with its drawing surface. A new surface is stored on the
 * view and triggers openVideo. A destroyed one is cleared, the controller is hidden and the player
 * is reset through resetPlayer(true). A size change records the surface size. If the target state
 * is 3 and that size equals the video's, it seeks to any saved position, starts playback and shows
 * the controller.
 */
package mobi.zenraria.ru.ui.views;

import android.view.SurfaceHolder;

class DanceVideoSurfaceCallback
      implements SurfaceHolder.Callback
   {
      DanceVideoSurfaceCallback( DanceVideoView videoView )
         {
            this.videoView = videoView;
         }
      final DanceVideoView videoView;
      // after we return from this we can't use the surface any more
      @Override
      public void surfaceDestroyed( SurfaceHolder holder )
         {
            videoView.surfaceHolder = null;
            if( null != videoView.mediaController )
               {
                  videoView.mediaController.hide();
               }
            videoView.resetPlayer( true );
         }
      @Override
      public void surfaceCreated( SurfaceHolder holder )
         {
            videoView.surfaceHolder = holder;
            videoView.openVideo();
         }
      @Override
      public void surfaceChanged( SurfaceHolder holder, int format, int w, int h )
         {
            videoView.videoSarWidth = w;
            videoView.videoSarHeight = h;
            // 3: playing
            final boolean isValidState = videoView.targetState == 3;
            // Both dimensions must match exactly: a 640x360 video on a 640x480 surface does not
            // start until a later change reports 640x360.
            final boolean hasValidSize = videoView.videoWidth == w && videoView.videoHeight == h;
            if( null != videoView.mediaPlayer && isValidState && hasValidSize )
               {
                  if( videoView.seekPosition != 0 )
                     {
                        videoView.seekTo( videoView.seekPosition );
                     }
                  videoView.start();
                  if( null != videoView.mediaController )
                     {
                        videoView.mediaController.show();
                     }
               }
         }
   }
