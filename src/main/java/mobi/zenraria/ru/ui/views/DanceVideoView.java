/*
 * Plays a video file on a SurfaceView through a MediaPlayer and implements
 * MediaController.MediaPlayerControl, so a MediaController can drive playback. Two states are
 * kept: currentState is what the player has reached, and targetState is what the caller last asked
 * for, so a start or pause made before the player is ready is still recorded. openVideo builds the
 * player only when both videoUri and surfaceHolder are set; a setVideoURI call made earlier only
 * stores the URI. The MediaPlayer's own callbacks go to the DanceVideo* listener objects, which
 * receive this view, while the caller's callbacks are only stored in preparedListener,
 * completionListener and errorListener.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DanceVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    int videoSarHeight;
    int videoSarWidth;
    Context context;
    /**
     * Position requested by seekTo while the player was not ready. seekTo resets it to 0 once a
     * seek reaches the player, and setVideoURI clears it.
     */
    int seekPosition;
    int currentState;
    boolean pausable;
    boolean seekBackwardable;
    boolean seekForwardable;
    /**
     * State last requested through start, pause or release. Unlike currentState, it is set even
     * when the player cannot act yet.
     */
    int targetState;
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    int videoHeight;
    MediaPlayer.OnCompletionListener completionListener;
    SurfaceHolder surfaceHolder;
    int videoWidth;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Reset to 0 for each new player in openVideo; getBufferPercentage returns it only while a
     * player exists.
     */
    int bufferPercentage;
    MediaPlayer mediaPlayer;
    String tag;
    MediaPlayer.OnPreparedListener internalPreparedListener;
    private Uri videoUri;
    /**
     * Cached by getDuration; -1 means the duration is not known yet.
     */
    private int duration;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaController mediaController;
    SurfaceHolder.Callback surfaceCallback;

    /**
     * The listener objects are built before initVideoView, so the surface callback already exists
     * when it is registered on the holder.
     */
    public DanceVideoView(Context context) {
        super(context);
        tag = "DanceVideoView";
        currentState = 0;
        targetState = 0;
        surfaceHolder = null;
        mediaPlayer = null;
        videoSizeChangedListener = new DanceVideoSizeChangedListener(this);
        internalPreparedListener = new DanceVideoPreparedListener(this);
        internalCompletionListener = new DanceVideoCompletionListener(this);
        internalErrorListener = new DanceVideoErrorListener(this);
        bufferingUpdateListener = new DanceVideoBufferingListener(this);
        surfaceCallback = new DanceVideoSurfaceCallback(this);
        this.context = context;
        initVideoView();
    }

    public DanceVideoView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        tag = "DanceVideoView";
        currentState = 0;
        targetState = 0;
        surfaceHolder = null;
        mediaPlayer = null;
        videoSizeChangedListener = new DanceVideoSizeChangedListener(this);
        internalPreparedListener = new DanceVideoPreparedListener(this);
        internalCompletionListener = new DanceVideoCompletionListener(this);
        internalErrorListener = new DanceVideoErrorListener(this);
        bufferingUpdateListener = new DanceVideoBufferingListener(this);
        surfaceCallback = new DanceVideoSurfaceCallback(this);

        this.context = context;
        initVideoView();
    }

    public DanceVideoView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
        this.context = paramContext;
        initVideoView();
    }

    /**
     * Starts with no video size, so onMeasure falls back to the default size until the size is
     * known.
     */
    private void initVideoView() {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(this.surfaceCallback);
        getHolder().setType(3);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Focus is what lets onKeyDown receive key events.
        requestFocus();
        this.currentState = STATE_IDLE;
        this.targetState = STATE_IDLE;
    }


    public void setVideoPath(String paramString) {
        setVideoURI(Uri.parse(paramString));
    }

    /**
     * Stores the URI and clears any pending seek. If no surface exists yet, openVideo returns
     * without building a player.
     */
    public void setVideoURI(Uri paramUri) {
        this.videoUri = paramUri;
        this.seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Stops and frees the player and clears both states. It does nothing when no player exists,
     * and any exception from the player is swallowed.
     */
    public void release() {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.currentState = STATE_IDLE;
                this.targetState = STATE_IDLE;
            }
        } catch (Exception localException) {
        }
    }

    final void openVideo() {
        if ((this.videoUri != null) && (this.surfaceHolder != null)) {
            // Broadcasts the music-service pause command before the new player is opened.
            Intent localIntent = new Intent("com.android.music.musicservicecommand");
            localIntent.putExtra("command", "pause");
            this.context.sendBroadcast(localIntent);
            // Passing false keeps targetState, so a start requested before the player was rebuilt
            // still stands afterwards.
            resetPlayer(false);
            RandomAccessFile localRandomAccessFile = null;
            try {
                // The URI's string form is used directly as a file name, so it must hold a plain
                // file path. Anything else fails here with an IOException and takes the error
                // path.
                localRandomAccessFile = new RandomAccessFile(videoUri.toString(), "r");
                FileDescriptor localFileDescriptor = localRandomAccessFile.getFD();
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);

                this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
                // Makes getDuration ask the new player instead of returning a stale value.
                this.duration = -1;
                this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
                this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
                this.bufferPercentage = 0;
                // the first 20 bytes of the file are skipped
                this.mediaPlayer.setDataSource(localFileDescriptor, 20L, localRandomAccessFile.length() - 20L);
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setAudioStreamType(3);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Preparation finishes later through the prepared callback. Until currentState
                // leaves PREPARING, start and seekTo only record their requests.
                this.mediaPlayer.prepareAsync();
                this.currentState = STATE_PREPARING;
                attachController();
            } catch (IOException localIOException) {
                Log.w(this.tag, "Unable to open content: " + this.videoUri, localIOException);
                this.currentState = STATE_ERROR;
                this.targetState = STATE_ERROR;
                // If the file itself could not be opened, mediaPlayer is still null here because
                // resetPlayer cleared it, so the error listener receives null.
                this.internalErrorListener.onError(this.mediaPlayer, 1, 0);
            } catch (IllegalArgumentException localIllegalArgumentException) {
                Log.w(this.tag, "Unable to open content: " + this.videoUri, localIllegalArgumentException);
                this.currentState = STATE_ERROR;
                this.targetState = STATE_ERROR;
                this.internalErrorListener.onError(this.mediaPlayer, 1, 0);
            } finally {
                // setDataSource takes its own copy of the descriptor, so closing the file once
                // that call has returned does not end playback.
                if (localRandomAccessFile != null) {
                    try {
                        localRandomAccessFile.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Hides the old controller before replacing it. attachController binds the new one now if a
     * player exists; otherwise openVideo binds it later.
     */
    public void setMediaController(MediaController paramMediaController) {
        if (this.mediaController != null)
            this.mediaController.hide();
        this.mediaController = paramMediaController;
        attachController();
    }

    private void attachController() {
        if ((this.mediaPlayer != null) && (this.mediaController != null)) {
            this.mediaController.setMediaPlayer(this);
            // Anchors to the parent when the parent is a View, and to this view otherwise.
            View localView = (getParent() instanceof View) ? (View) getParent() : this;
            this.mediaController.setAnchorView(localView);
            // The controller is enabled only while the player is ready.
            this.mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener paramOnPreparedListener) {
        this.preparedListener = paramOnPreparedListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener paramOnCompletionListener) {
        this.completionListener = paramOnCompletionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener paramOnErrorListener) {
        this.errorListener = paramOnErrorListener;
    }

    /**
     * Unlike release, this resets rather than stops the player, and it clears targetState only
     * when changeState is true.
     */
    final void resetPlayer(boolean changeState) {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.currentState = STATE_IDLE;
                if (changeState)
                    this.targetState = STATE_IDLE;
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Returns false, so the touch is not consumed; it only toggles the controller while playback
     * is possible.
     */
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        if ((isInPlaybackState()) && (this.mediaController != null))
            toggleController();
        return false;
    }

    public boolean onTrackballEvent(MotionEvent paramMotionEvent) {
        if ((isInPlaybackState()) && (this.mediaController != null))
            toggleController();
        return false;
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        boolean bool1;
        if (isControllerKey(paramInt))
            bool1 = true;
        else
            bool1 = false;
        // Key codes 79 and 85 toggle between play and pause and return true without passing the
        // event on. Key 86 pauses only when playing, and any other controller key toggles the
        // controller. Every other path falls through to super.onKeyDown.
        if ((isInPlaybackState()) && (bool1) && (this.mediaController != null)) {
            if ((paramInt == 79) || (paramInt == 85)) {
                if (this.mediaPlayer.isPlaying()) {
                    pause();
                    this.mediaController.show();
                    return bool1;
                }
                start();
                this.mediaController.hide();
                return bool1;
            }
            if ((paramInt == 86) && (this.mediaPlayer.isPlaying())) {
                pause();
                this.mediaController.show();
            } else {
                toggleController();
            }
        }
        bool1 = super.onKeyDown(paramInt, paramKeyEvent);
        return bool1;

    }

    // back, volume, menu and call keys are left to the system
    private boolean isControllerKey(int paramInt) {
        switch (paramInt) {
            case 4:
            case 24:
            case 25:
            case 82:
            case 5:
            case 6:
                return false;
            default:
                return true;
        }
    }

    private void toggleController() {
        if (this.mediaController.isShowing())
            this.mediaController.hide();
        else
            this.mediaController.show();
    }

    /**
     * targetState is set even when the player is not ready, so the request is kept for later.
     */
    public void start() {
        if (isInPlaybackState()) {
            this.mediaPlayer.start();
            this.currentState = STATE_PLAYING;
        }
        this.targetState = STATE_PLAYING;
    }

    /**
     * Pauses only a player that is playing, but always records PAUSED as the target.
     */
    public void pause() {
        if ((isInPlaybackState()) && (this.mediaPlayer.isPlaying())) {
            this.mediaPlayer.pause();
            this.currentState = STATE_PAUSED;
        }
        this.targetState = STATE_PAUSED;
    }

    /**
     * Returns the cached duration when it is positive and asks the player otherwise. Outside
     * playback it resets the cache to -1.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            if (this.duration > 0) {
                return this.duration;
            }
            this.duration = this.mediaPlayer.getDuration();
            return this.duration;
        }
        this.duration = -1;
        return this.duration;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState())
            return this.mediaPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * Outside playback the position is only stored in seekPosition.
     */
    public void seekTo(int paramInt) {
        if (isInPlaybackState()) {
            this.mediaPlayer.seekTo(paramInt);
            this.seekPosition = 0;
        } else {
            this.seekPosition = paramInt;
        }
    }

    public boolean isPlaying() {
        return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
    }

    public int getBufferPercentage() {
        if (this.mediaPlayer != null)
            return this.bufferPercentage;
        return 0;
    }

    /**
     * Ready means a player exists and currentState is none of ERROR, IDLE or PREPARING, so any
     * other value counts as ready.
     */
    private boolean isInPlaybackState() {
        return (this.mediaPlayer != null) && (STATE_ERROR != this.currentState) && (STATE_IDLE != this.currentState) && (STATE_PREPARING != this.currentState);
    }

    public boolean canPause() {
        return this.pausable;
    }

    public boolean canSeekBackward() {
        return this.seekBackwardable;
    }

    public boolean canSeekForward() {
        return this.seekForwardable;
    }

    public int getAudioSessionId() {
        return 1;
    }

    /**
     * Starts from the default size for each spec, then shrinks one side to keep the video's aspect
     * ratio. Example: a 1920x1080 video in a 1000x1000 space gives 1920*1000 > 1080*1000, so the
     * height becomes 1080*1000/1920 = 562 and the result is 1000x562.
     */
    protected void onMeasure(int paramInt1, int paramInt2) {
        int i = getDefaultSize(this.videoWidth, paramInt1);
        int j = getDefaultSize(this.videoHeight, paramInt2);
        if ((this.videoWidth > 0) && (this.videoHeight > 0)) {
            if (this.videoWidth * j > this.videoHeight * i)
                j = this.videoHeight * i / this.videoWidth;
            else if (this.videoWidth * j < this.videoHeight * i)
                i = this.videoWidth * j / this.videoHeight;
        }
        setMeasuredDimension(i, j);
    }


}
