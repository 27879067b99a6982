package mobi.zenraria.ru.util;

/**
 * Size formatting, as AppUtils2 does it.
 */
public class SizeUtils {

    public static String formatSize(long bytes) {
        // Gives exactly AppUtils2.formatSize's output for any byte count.
        return AppUtils2.formatSize(bytes);
    }
}
