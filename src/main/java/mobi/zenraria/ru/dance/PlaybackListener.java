/*
 * Receives the player's events: both streams prepared, and the last segment finished.
 */
package mobi.zenraria.ru.dance;

public interface PlaybackListener {
    void onReady();
    void onFinished();
}
