/*
 * Receives a loader's id and wrapped exception when its background load fails.
 */
package mobi.zenraria.ru.util;

public interface LoadErrorListener
{
    void onLoadError(int loaderId, AppException appEx);
}
