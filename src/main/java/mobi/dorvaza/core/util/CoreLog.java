/*
 * Static helpers that send error, warning and wtf messages to Android's Log under the tag
 * AssistantCore; the Format variants build the message with String.format first.
 */
package mobi.dorvaza.core.util;

import android.util.Log;

public class CoreLog {
    public static void trace(String s) {
    }

    public static void traceFormat(String s, Object... as) {
    }

    public static void error(String s) {
        Log.e("AssistantCore", s);
    }

    /**
     * Format arguments that do not fit the pattern throw here, before anything is logged.
     */
    public static void errorFormat(String s, Object... as) {
        Log.e("AssistantCore", String.format(s, as));
    }

    public static void errorWithThrowable(String s, Throwable t) {
        Log.e("AssistantCore", s, t);
    }

    public static void warn(String s) {
        Log.w("AssistantCore", s);
    }

    public static void wtfFormat(String s, Object... as) {
        Log.wtf("AssistantCore", String.format(s, as));
    }
}
