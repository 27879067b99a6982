package mobi.dorvaza.format;

import android.util.Log;

/**
 * Запись ошибок и отладочных сообщений 
 */
public class AppLog {
	
	private static final String TAG = "Assistant";
	
	/**
	 * Записывает ошибку
	 * @param message описание места возникновения ошибки, строка 
	 * @param e исключение, возникшее при выполнении
	 */
	public static void error(String message, Throwable e) {
		Log.e(TAG, message, e);
	}
	
	/**
	 * Записывает ошибку, когда приложение уже не сможет правильно завершить свою работу
	 * @param message описание места возникновения ошибки, строка
	 * @param e исключение, возникшее при выполнении
	 */
	public static void terminalError(String message, Throwable e) {
		// Log.wtf is for conditions that should never happen and can end the process, depending on
		// system settings.
		Log.wtf(TAG, message, e);
	}
	
	/**
	 * Отладочное сообщение, не записывается 
	 */
	public static void debug(String message) {
	}
	
	/**
	 * Like the other debug overloads, this discards its arguments.
	 */
	public static void debug(String message, Object param) {
	} 
	
	public static void debug(String message, Object param1, Object param2) {
	} 
}
