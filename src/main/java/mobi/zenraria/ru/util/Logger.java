package mobi.zenraria.ru.util;

/**
 * Debug logging by module flag, through TraceLog.
 */
public class Logger {

    public static void log(int module, String text) {
        TraceLog.debug(module, text);
    }
}
