/*
 * Answers whether the download service runs, by asking ArtifactChecker.
 */
package mobi.zenraria.ru.util;

/**
 * Service state checks.
 */
public class ServiceUtils {

    public static boolean isDownloadServiceRunning() {
        return ArtifactChecker.isDownloadServiceRunning();
    }
}
