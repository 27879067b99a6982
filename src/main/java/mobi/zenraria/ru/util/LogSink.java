/*
 * Callback contract for logging plain text, errors that carry an AppException, and named values.
 */
package mobi.zenraria.ru.util;

public interface LogSink {
	void logText(String body);
	void logErrorText(String body, AppException exception);
	void logError(String body, AppException exception);
	void logValue(String title, Object value);
}
