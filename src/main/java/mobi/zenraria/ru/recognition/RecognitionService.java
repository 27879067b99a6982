/*
 * Bound service that looks for a speech recognizer when created, counts bindings and hands out one
 * RecognitionBinder. onCreate stops the service if no recognition service is installed, leaving
 * binder null; otherwise it picks a component from a fixed list, if one matches, and builds the
 * binder. The first bind creates the recognizer and the last unbind destroys it. It also builds
 * and caches the recognition intent for the current locale and maps recognizer error codes to
 * names and to user-facing messages.
 */
package mobi.zenraria.ru.recognition;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.dorvaza.base.content.LocaleUtils;
import mobi.zenraria.ru.util.LocaleHelper;
import mobi.zenraria.ru.util.TraceLog;

/**
 * <b>Сервис распознавания речи</b>
 */
public class RecognitionService extends Service
{
	public static final Intent recognizerIntent = new Intent("android.speech.RecognitionService");
	/**
	 * Multiplier applied to the recognizer's dB level before clamping to 0..10000; 1000 from Jelly
	 * Bean on, 333 on older releases.
	 */
	static final int rmsScale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 1000 : 333;    // Масштаб громкости

	// Список известных серверов распознавания
	private static final ComponentName[] KNOWN_RECOGNIZERS = new ComponentName[] {
			new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.GoogleRecognitionService"),
			new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.GoogleRecognitionService"),
			new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService") };

	/**
	 * Matched entry of KNOWN_RECOGNIZERS, or null to leave the choice to the system setting.
	 */
	ComponentName knownRecognizer;
	private RecognitionBinder binder; // Обработчик распознавания речи
	private Intent speechIntent; // Опции распознавания речи
	private int bindCount; // Количество активных коннектов распознавателя

	// Создание сервиса
	@Override
	public void onCreate()
	{
		LocaleHelper.applyLocale(this);
		List<ResolveInfo> list = getPackageManager().queryIntentServices(recognizerIntent, 0);
		if (list.isEmpty())
		{
			TraceLog.debug(524288, "RecognitionService: NOT AVAILABLE !!!");
			stopSelf();
		}
		else
		{
			for (ResolveInfo ri : list)
			{
				ServiceInfo si = ri.serviceInfo;
				String pkgName = si.packageName, className = si.name;
				for (ComponentName c : KNOWN_RECOGNIZERS)
				{
					String k_pkgName = c.getPackageName(), k_className = c.getClassName();
					if (pkgName.equals(k_pkgName) && className.equals(k_className))
					{
						knownRecognizer = c;
						// The break leaves only the inner loop, so when several installed services
						// match, the one latest in the query result wins.
						break;
					}
				}
			}
			if (knownRecognizer != null)
				TraceLog.debug(524288, "RecognitionService: Using known recognizer %s", knownRecognizer.flattenToShortString());
			else
				TraceLog.debug(524288, "RecognitionService: Using system recognizer setting");
			binder = new RecognitionBinder(this);
		}
	}

	// Сервис переконфигурирован
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		LocaleHelper.applyLocale(this);
		speechIntent = null; // нужно хоть разок пересбилдить
	}

	// Подключение к сервису
	@Override
	public IBinder onBind(Intent intent)
	{
		// Only the first bind creates the recognizer; if onCreate found no recognition service,
		// binder stays null and null is returned to every client.
		if (bindCount == 0 && binder != null) binder.createRecognizer();
		++bindCount;
		return binder;
	}

	// Отключение от сервиса
	@Override
	public boolean onUnbind(Intent intent)
	{
		--bindCount;
		if (bindCount == 0 && binder != null) binder.destroyRecognizer();
		// Returning false asks for no onRebind; each unbind decrements the count, and reaching
		// zero destroys the recognizer.
		return false;
	}

	// Создает намерение для входа в начало распознавания
	final Intent buildSpeechIntent()
	{
		// Built once and reused; onConfigurationChanged clears it so the next call picks up a
		// changed locale.
		if (speechIntent == null)
		{
			final String language = LocaleUtils.formatLocale(getResources().getConfiguration().locale);
			speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
					.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName())
					.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
					.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		}
		return speechIntent;
	}

	static String errorName(int error)
	{ // Значения кодов ошибок распознавателя
		String result;
		switch (error)
		{ // @formatter:off
			case SpeechRecognizer.ERROR_AUDIO: result = "ERROR_AUDIO"; break;
			case SpeechRecognizer.ERROR_CLIENT: result = "ERROR_CLIENT"; break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: result = "ERROR_INSUFFICIENT_PERMISSIONS"; break;
			case SpeechRecognizer.ERROR_NETWORK: result = "ERROR_NETWORK"; break;
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: result = "ERROR_NETWORK_TIMEOUT"; break;
			case SpeechRecognizer.ERROR_NO_MATCH: result = "ERROR_NO_MATCH"; break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: result = "ERROR_RECOGNIZER_BUSY"; break;
			case SpeechRecognizer.ERROR_SERVER: result = "ERROR_SERVER"; break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: result = "ERROR_SPEECH_TIMEOUT"; break;
			default: result = "UNKNOWN_ERROR";
		} // @formatter:on
		return result;
	}

	final String getErrorMessage(int error)
	{ // Текстовые коды ошибок распознавателя для показа пользователю - индекс на единицу меньше кода ошибки
		final String[] errors = getResources().getStringArray(R.array.error_human_readable);
		// Codes below 10 index the array at code minus one, so code 7 reads entry 6; codes 10 and
		// above read the last entry.
		if (error < 10)
		{
			return errors[error - 1]; // для всех сообщений коды совпадают
		}
		else
		{
			return errors[errors.length - 1]; // Default
		}
	}
}
