/*
 * Each run compares the video position with the current segment's end and then either seeks to the
 * next segment or finishes the dance. It adjusts the audio volume and reposts itself 40 ms later.
 */
package mobi.zenraria.ru.dance;

import android.util.Pair;

class ProgressTicker implements Runnable {
    final DancePlayer player;

    ProgressTicker(DancePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            int pos = player.videoView.getCurrentPosition();
            int duration = player.videoView.getDuration();
            // Segments do not advance while the duration reads -1.
            if (pos >= player.partEndTime && duration != -1) {
                //get next offsets
                //a plus we have to detect that it is last part!!!!!
                player.partIndex++;
                // Past the last segment it stops both streams, notifies, and returns without
                // reposting, which ends the loop.
                if (player.partIndex >= player.parts.size()) {
                    player.videoView.release();
                    player.audioPlayer.stop();
                    if (player.listener != null)
                        player.listener.onFinished();
                    return;
                }
                Pair<Integer, Integer> offsets = player.parts.get(player.partIndex);
                player.partEndTime = offsets.second;
                // Only the video jumps; the audio keeps playing.
                player.videoView.seekTo(offsets.first);

                if (player.partIndex == player.parts.size() - 1)
                    player.lastPartStarted = true;

            }
            //do audio
            //adjust volume
            if (player.lastPartStarted && player.partEndTime - pos < 5000) {
                // In the final 5000 ms, 125 ticks of 0.008 take the volume from 1.0 to about 0.
                player.volume -= 0.008f;
                //setVolume
                player.audioPlayer.setVolume(player.volume, player.volume);
            } else {
                if (player.ducked) {
                    player.volume = 0.3f;
                    player.audioPlayer.setVolume(player.volume, player.volume);
                }
                if (player.fadingIn) {
                    player.ducked = false;
                    // Starting from the ducked 0.3, about 53 ticks, roughly 2.1 s, bring the
                    // volume back to 1.0.
                    player.volume += 0.013333333333333f;
                    player.audioPlayer.setVolume(player.volume, player.volume);
                    if (player.volume >= 1.0f)
                        player.fadingIn = false;
                }
            }
            // The repost is inside the try, so any exception above silently ends the loop.
            player.handler.postDelayed(player.tickRunnable, 40);
        } catch (Exception ignore) {
        }
    }
}
