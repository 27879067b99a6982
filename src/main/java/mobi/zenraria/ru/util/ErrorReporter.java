/*
 * Error reporting entry points that only emit a trace, except deliverError, which also shows the
 * error to the user.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.content.Intent;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.IntentFactory;

public class ErrorReporter {
	public static void logMessage(String body) {
		TraceLog.trace(32);
	}

	public static void reportFailure(Context context, String title, AppException exception) {
		TraceLog.trace(32);
	}
	
	public static void logValue(String title, Object value) {
		TraceLog.trace(32);
	}

	/**
	 * Does nothing when either argument is null. One specific type 8 code relaunches the start
	 * activity instead of opening the error screen; any Throwable from either path is logged and
	 * not rethrown.
	 */
	public static void deliverError(Context context, String title, AppException exception) {
		TraceLog.trace(32);
		if (null != exception && null != context) {
			try {
				if (exception.getType() == 8
						&& exception.getCode() == -1160008275) {
					AssistantApplication.launchStartActivity();
				} else {
					Intent intent = IntentFactory.createErrorIntent(exception, context);
					context.startActivity(intent);
				}
			} catch (Throwable e) {
				TraceLog.logException(32, e, "failed to deliver error");
			}
		}
	}
}
