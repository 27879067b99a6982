package mobi.zenraria.ru.ui.views;

import android.media.MediaPlayer;

/**
 * Listener that moves the owning view to the prepared state, tells its own prepared listener,
 * applies a seek made before prepare and starts playback if it was asked for.
 */
class DanceVideoPreparedListener
      implements MediaPlayer.OnPreparedListener
   {
      DanceVideoPreparedListener( DanceVideoView videoView )
         {
            this.videoView = videoView;
         }
      final DanceVideoView videoView;
      @Override
      public void onPrepared( MediaPlayer mp )
         {
            // 2: prepared
            videoView.currentState = 2;
            videoView.pausable = true;
            videoView.seekBackwardable = true;
            videoView.seekForwardable = true;
            if( null != videoView.preparedListener )
               {
                  // Told before the pending seek and start, so it sees the player prepared but not
                  // yet playing.
                  videoView.preparedListener.onPrepared( videoView.mediaPlayer );
               }
            if( null != videoView.mediaController )
               {
                  videoView.mediaController.setEnabled( true );
               }
            // Kept here too, because the size can be known at prepare time without a size change
            // being reported.
            videoView.videoWidth = mp.getVideoWidth();
            videoView.videoHeight = mp.getVideoHeight();
            // 0 means no pending seek; a seek to 0 is not replayed, and playback starts there
            // anyway.
            if( videoView.seekPosition != 0 )
               {
                  videoView.seekTo( videoView.seekPosition );
               }
            // 3: playing
            if( videoView.targetState == 3 )
               {
                  videoView.start();
               }
         }
   }
