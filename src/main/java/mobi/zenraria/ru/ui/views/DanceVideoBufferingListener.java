/*
 * Stores each buffering percentage the media player reports into the owning video view's
 * bufferPercentage field, replacing the previous value.
 */
package mobi.zenraria.ru.ui.views;

import android.media.MediaPlayer;

class DanceVideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
   DanceVideoBufferingListener(DanceVideoView videoView) {
      this.videoView = videoView;
   }
   final DanceVideoView videoView;
   @Override
   public void onBufferingUpdate(MediaPlayer mp, int percent) {
      videoView.bufferPercentage = percent;
   }
}
