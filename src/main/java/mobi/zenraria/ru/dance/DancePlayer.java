/*
 * Plays a dance video with a separate audio track, jumping the video through the segments of one
 * chosen part. Both streams prepare asynchronously and report to onPrepared, which fires onReady
 * once both are done; startDance may only be called after that. startDance then posts a
 * ProgressTicker every 40 ms on a background handler thread. The ticker works directly on this
 * class's package-private fields to advance segments, change volume and finish. pause, resume,
 * duck and unduck change that shared state between ticks.
 */
package mobi.zenraria.ru.dance;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

import mobi.zenraria.ru.ui.views.DanceVideoView;

public class DancePlayer implements MediaPlayer.OnPreparedListener {
    private boolean videoPrepared, audioPrepared;
    DanceVideoView videoView;
    MediaPlayer audioPlayer;
    /**
     * The ticker runs on this thread, so the shared fields are written both from it and from the
     * caller's thread.
     */
    HandlerThread playbackThread = new HandlerThread("dance");
    Handler handler;
    PlaybackListener listener;
    /**
     * Read on each tick: lastPartStarted enables the final fade-out, ducked holds volume at 0.3,
     * and fadingIn raises it back to full.
     */
    boolean lastPartStarted = false, fadingIn = false, ducked = false;
    int partIndex, partEndTime;
    float volume = 1.0f;
    List<Pair<Integer, Integer>> parts;
    Runnable tickRunnable = new ProgressTicker(this);
    private DanceData danceData;
    private int savedVideoPosition;
    private int savedAudioPosition;
    private boolean paused;

    public DancePlayer(DanceVideoView videoView, DanceData danceData, PlaybackListener listener) {
        this.danceData = danceData;
        this.listener = listener;
        this.videoView = videoView;
        playbackThread.start();
        handler = new Handler(playbackThread.getLooper());
        this.videoView.setVideoPath(this.danceData.videoUri().getPath());
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnErrorListener(new ErrorListener(this));

        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(this.danceData.audioUri().getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioPlayer.setOnPreparedListener(this);
        // Preparation completes in onPrepared; startDance throws until both halves have reported.
        audioPlayer.prepareAsync();
    }

    public void stop() {
        // Once the looper quits, any later posts of the ticker are dropped.
        playbackThread.quit();
        videoView.release();
        audioPlayer.stop();
        savedVideoPosition = savedAudioPosition =0;
    }

    public void duck() {
        fadingIn = false;
        ducked = true;
    }

    public void unduck() {
        ducked = false;
        fadingIn = true;
    }

    public void pause() {
        savedVideoPosition = videoView.getCurrentPosition();
        savedAudioPosition = audioPlayer.getCurrentPosition();
        videoView.pause();
        audioPlayer.pause();
        handler.removeCallbacks(tickRunnable);
        paused = true;
    }

    public void resume() {
        if(paused) {
            final int VP = savedVideoPosition, AP = savedAudioPosition;
            paused = false;
            videoView.seekTo(VP);
            audioPlayer.seekTo(AP);
            videoView.start();
            audioPlayer.start();
            handler.postDelayed(tickRunnable, 40);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Any player other than the audio one is taken to be the video's.
        if (audioPlayer == player)
            audioPrepared = true;
        else
            videoPrepared = true;
        if (videoPrepared && audioPrepared && listener != null) {
            listener.onReady();
        }
    }

    public void startDance(int partId) {
        if (!videoPrepared || !audioPrepared)
            throw new IllegalStateException();
        //first stop whatever is running!!!!
        handler.removeCallbacks(tickRunnable);
        parts = danceData.getPart(partId);
        partIndex = 0;
        lastPartStarted = false;
        volume = 1.0f;
        audioPlayer.setVolume(volume, volume);
        partEndTime = parts.get(partIndex).second;
        int VPos = parts.get(partIndex).first;
        int APos = 0;
        // After a pause, both streams restart at their saved positions instead of the segment
        // start and zero.
        if(paused) {
            VPos = savedVideoPosition;
            APos = savedAudioPosition;
            paused = false;
        }
        videoView.seekTo(VPos);
        audioPlayer.seekTo(APos);

        // When the video is already playing, a new part only seeks both streams.
        if (!videoView.isPlaying()) {
            videoView.start();
            audioPlayer.start();
        }
        //delegate this to separate thread
        handler.postDelayed(tickRunnable, 40);


    }

}
