/*
 * Forwards platform speech recognizer events to a RecognitionBinder: each event is logged and
 * passed through the binder's notify methods to its observer, and the binder's listening and
 * speaking flags are updated on the way. Buffer, partial result and generic events are ignored; an
 * error or a final result ends listening.
 */
package mobi.zenraria.ru.recognition;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.util.TraceLog;

class BinderRecognitionListener implements RecognitionListener
{
	final RecognitionBinder binder;

	BinderRecognitionListener(RecognitionBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public void onBeginningOfSpeech()
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onBeginningOfSpeech()");
		binder.notifyBeginOfSpeech();
		// Records that speech began, so a later stopListening leaves the recognizer to deliver its
		// result instead of forcing a null one.
		binder.speaking = true;
	}

	@Override
	public void onBufferReceived(byte[] bytes)
	{
		// Ignore
	}

	@Override
	public void onEndOfSpeech()
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onEndOfSpeech()");
		binder.notifyEndOfSpeech();
	}

	@Override
	public void onError(int error)
	{ // Ошибка распознавания
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onError(%s)", RecognitionService.errorName(error));
		AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("microphone", "result", RecognitionService.errorName(error)));
		// Listening is cleared before notifying, so the observer already sees recognition as
		// ended; analytics gets the code's name, the observer a message from the service.
		binder.listening = false;
		binder.notifyError(error);
	}

	@Override
	public void onEvent(int i, Bundle bundle)
	{
		// Ignore
	}

	@Override
	public void onPartialResults(Bundle bundle)
	{
		// Ignore
	}

	@Override
	public void onReadyForSpeech(Bundle bundle)
	{ // Апи уже прогрузилось
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onReadyForSpeech()");
		binder.notifyReadyForSpeech();
	}

	@Override
	public void onResults(Bundle bundle)
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onResults()");
		// Фиксируем, что распознавание окончено
		binder.listening = false;

		// Получаем список строк, берем первый результат; если пусто, то null
		final ArrayList<String> t = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		String text = null;
		if (t != null && !t.isEmpty())
		{
			if (AssistantApplication.debugMode)
			{
				TraceLog.debug(524288, "RecognitionService.RecognitionBinder: %d strings", t.size());
				for (String s : t)
				{
					TraceLog.debug(524288, "->  \"%s\"", s);
				}
			}
			// Only the first candidate is passed on; the rest are just logged in debug mode.
			text = t.get(0);
		}
		else
		{
			TraceLog.debug(524288, "RecognitionService.RecognitionBinder: no strings");
		}
		binder.notifyResult(text); // Нотифицируем распознанной фигней, хотя может быть и null
	}

	@Override
	public void onRmsChanged(float rmsdB)
	{ // Если кто-то слушает - дать ему громкость
		if (binder.listener != null)
		{
			// Scales the level and clamps it to 0..10000: with rmsScale 1000, 4.5 dB gives 4500,
			// -2 dB gives 0 and 12 dB gives 10000; the cast truncates toward zero.
			final int volume = (int) (RecognitionService.rmsScale * rmsdB);
			binder.listener.onVolumeChanged(volume < 0 ? 0 : (volume > 10000 ? 10000 : volume));
		}
	}
}
