/*
 * Binds the activity to the speech service and listens for finished utterances. While the service
 * is bound, the activity's volume keys control the music stream. When an utterance ends, it clears
 * keep-screen-on, marks the activity as not speaking and tells voice control. It then calls
 * onLastUtteranceCompleted if the utterance id matches the last utterance.
 */
package mobi.zenraria.ru.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;

import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.tts.SpeechBinder;
import mobi.zenraria.ru.tts.SpeechService;
import mobi.zenraria.ru.util.TraceLog;

public class SpeechConnection extends BinderServiceConnection implements TextToSpeech.OnUtteranceCompletedListener
{
	final HomeActivity activity;

	@Override
	protected void onBinderConnected(IBinder binder)
	{
		bindSpeech((SpeechBinder) binder);
	}

	@Override
	protected void onBinderDisconnected(IBinder binder)
	{
		unbindSpeech((SpeechBinder) binder);
	}

	public SpeechConnection(HomeActivity activity)
	{
		super(activity, SpeechService.class, Context.BIND_AUTO_CREATE);
		this.activity = activity;
	}

	protected void bindSpeech(SpeechBinder binder)
	{
		binder.setUtteranceListener(this);
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	protected void unbindSpeech(SpeechBinder binder)
	{
		// Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, so the volume keys go back to
		// the system's default stream; together with the next line this undoes both steps of
		// bindSpeech.
		activity.setVolumeControlStream(Integer.MIN_VALUE);
		binder.setUtteranceListener(null);
	}

	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		TraceLog.debug(8, "ConversationActivity.SpeechConnection.onUtteranceCompleted(): %s", utteranceId);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.speaking = false;
		activity.setSpeaking(false);
		if (null != activity.voiceControl)
			activity.voiceControl.onSpeechCompleted();
		// lastUtterance may be null, and ids are compared as strings through its toString.
		if (activity.lastUtterance!=null&&utteranceId.equals(activity.lastUtterance.toString()))
		{
			activity.onLastUtteranceCompleted();
		}
	}
}
