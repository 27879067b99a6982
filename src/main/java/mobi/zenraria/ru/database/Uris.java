/*
 * Static accessors that hand out the content URIs defined as constants on DataProvider, so table
 * classes can address the provider without referring to it directly.
 */
package mobi.zenraria.ru.database;

import android.net.Uri;

public class Uris {

    public static Uri getStatUri() {
        return DataProvider.STAT_URI;
    }

    public static Uri getProfileUri() {
        return DataProvider.PROFILE_URI;
    }

    public static Uri getMoodUri() {
        return DataProvider.MOOD_URI;
    }

    public static Uri getNotificationUri() {
        return DataProvider.NOTIFICATION_URI;
    }

    public static Uri getItemUri() {
        return DataProvider.ITEM_URI;
    }

    public static Uri getDanceUri() {
        return DataProvider.DANCE_URI;
    }

    public static Uri getPaymentUri() {
        return DataProvider.PAYMENT_URI;
    }

    public static Uri getArtifactUri() {
        return DataProvider.ARTIFACT_URI;
    }

    public static Uri getDataStorageUri() {
        return DataProvider.DATA_STORAGE_URI;
    }

    /**
     * Appends ownerId as one encoded path segment to DATA_STORAGE_ID_URI; for ownerId "42", the
     * result is that URI followed by /42.
     */
    public static Uri getUriWithPath(String ownerId) {
        return Uri.withAppendedPath(DataProvider.DATA_STORAGE_ID_URI, ownerId);
    }

    public static Uri getGameLevelUri() {
        return DataProvider.GAME_LEVEL_URI;
    }

    public static Uri getGameQuestionUri() {
        return DataProvider.GAME_QUESTION_URI;
    }

}
