/*
 * Handles video playback errors by returning false for each one, which reports it as not handled,
 * and takes no other action.
 */
package mobi.zenraria.ru.dance;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final DancePlayer player;

    ErrorListener(DancePlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
