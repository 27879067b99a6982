package mobi.zenraria.ru.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.tts.SpeechBinder;
import mobi.zenraria.ru.tts.SpeechService;

/**
 * Binds to the speech service while the dance screen is used and forwards utterance completion to
 * the video presenter.
 */
public class DanceSpeechConnection extends BinderServiceConnection implements TextToSpeech.OnUtteranceCompletedListener {
  final DanceActivity activity;

  /** {@inheritDoc} */
  @Override
  protected void onBinderDisconnected(final IBinder binder) {
    detachService((SpeechBinder) binder);
  }

  /** {@inheritDoc} */
  @Override
  protected void onBinderConnected(final IBinder binder) {
    attachService((SpeechBinder) binder);
  }

  public DanceSpeechConnection(final DanceActivity activityValue) {
    // BIND_AUTO_CREATE starts the speech service when it is not already running.
    super(activityValue, SpeechService.class, Context.BIND_AUTO_CREATE);
    activity = activityValue;
  }

  /**
   * Sets {@code this} as a {@link TextToSpeech.OnUtteranceCompletedListener} and sets the volume stream
   *
   * @param binder A {@link SpeechBinder} to get a settings from
   */
  protected void attachService(final SpeechBinder binder) {
    binder.setUtteranceListener(this);
    // Makes the volume keys control the music stream while the service is bound.
    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Resets volume settings and removes {@link #onUtteranceCompleted(String)} callback
   *
   * @param binder A {@link SpeechBinder} to reset settings
   */
  protected void detachService(final SpeechBinder binder) {
    // Restores the default volume stream and clears the listener so the binder no longer calls
    // back into this activity.
    activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    binder.resetVolume();
    binder.setUtteranceListener(null);
  }

    /**
     * Notifies the video presenter that an utterance has been spoken
     */
    @Override
    public void onUtteranceCompleted(final String utteranceIdValue) {
      activity.videoPresenter.unduck();
    }
}
