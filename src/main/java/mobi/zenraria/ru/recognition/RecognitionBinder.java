/*
 * Wraps a SpeechRecognizer that exists while the service has bound clients, plus the single
 * observer that receives its events. The service calls createRecognizer on the first bind and
 * destroyRecognizer on the last unbind; between them clients call startListening and
 * stopListening, which use the service-built recognition intent. BinderRecognitionListener drives
 * the notify methods and sets the listening and speaking flags, which stopListening reads.
 */
package mobi.zenraria.ru.recognition;

import android.os.Binder;
import android.speech.SpeechRecognizer;

import mobi.zenraria.ru.util.TraceLog;

public class RecognitionBinder extends Binder
{
	boolean listening; // Распознавание КОМАНДЫ активно
	boolean speaking; // Распознавание РЕЧИ активно
	RecognitionCallback listener; // Наблюдатель
	final RecognitionService service; // Для ссылки на сервис всегда
	private SpeechRecognizer recognizer; // Распознавальщик/слушальщик

	public RecognitionBinder(RecognitionService service)
	{
		super();
		this.service = service;
	}

	public void createRecognizer()
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onBind(): Creating speech recognizer");
		// Passes the service's matched recognizer component, which is null when none matched,
		// leaving the choice to the system recognizer setting.
		recognizer = SpeechRecognizer.createSpeechRecognizer(service, service.knownRecognizer);
		recognizer.setRecognitionListener(new BinderRecognitionListener(this));
	}

	public void destroyRecognizer()
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.onUnbind(): Destroying speech recognizer");
		// The listener is detached before destroy; afterwards recognizer is null, so start or stop
		// calls need createRecognizer again.
		recognizer.setRecognitionListener(null);
		recognizer.destroy();
		recognizer = null;
	}

	// Назначаем слушателя
	public void setListener(RecognitionCallback listener)
	{
		this.listener = listener;
	}

	// Нотифицируем, что начали говорить в микро
	final void notifyBeginOfSpeech()
	{ // Сообщаем, что голос прозвучал
		if (listener != null)
		{
			TraceLog.debug(524288, "RecognitionService.RecognitionListener.onBeginningOfSpeech()");
			listener.onSpeechStart();
		}
	}

	// Нотифицируем, что закончили говорить в микро
	final void notifyEndOfSpeech()
	{
		if (listener != null)
		{
			TraceLog.debug(524288, "RecognitionService.RecognitionListener.onEndOfSpeech()");
			listener.onSpeechEnd();
		}
	}

	// Нотифицируем, что распознаватель готов слушать
	final void notifyReadyForSpeech()
	{
		if (listener != null)
		{
			TraceLog.debug(524288, "RecognitionService.RecognitionListener.onReadyForSpeech()");
			listener.onReady();
		}
	}

	void notifyError(int error)
	{
		String message = service.getErrorMessage(error);
		if (listener != null) listener.onError(message);
	}

	// Получен результат распознавания
	void notifyResult(String text)
	{
		if (listener != null)
		{
			if (text == null)
			{
				TraceLog.debug(524288, "RecognitionService.RecognitionListener.onResult(null)");
			}
			else
			{
				TraceLog.debug(524288, "RecognitionService.RecognitionListener.onResult(\"%s\")", text);
			}
			listener.onResult(text);
		}
	}

	// Начинаем слушать
	public void startListening()
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.start()");
		// Listening goes true before starting, and speaking is cleared afterwards so stopListening
		// can tell whether speech began in this session.
		listening = true;
		recognizer.startListening(service.buildSpeechIntent());
		speaking = false;
	}

	// Останавливаем слушание
	public void stopListening()
	{
		TraceLog.debug(524288, "RecognitionService.RecognitionBinder.stop()");
		recognizer.stopListening();
		// When no speech began, listening ends here and the observer gets a null result at once
		// instead of waiting on the recognizer.
		if (!speaking)
		{ // Если слов не было - остановить принудительно
			listening = false;
			notifyResult(null);
		}
	}
}
