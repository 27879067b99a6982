package mobi.zenraria.ru.imageloader;

import mobi.zenraria.ru.util.TraceLog;

/**
 * Таска, выполняемая на отдельном потоке. Ее задача - находить реквесты, чьи target-ы
 * уже собраны сборщиком мусора, и отменять такие операции.
 */
class ReferenceCleaner implements Runnable {
    final ImageLoader loader;

    ReferenceCleaner(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            // remove() blocks until a target is collected. Cancel then only drops the request from
            // the queue, since get() is null. Only an interrupt ends the loop.
            while (true) {
                ((ImageRequest) loader.clearedRefs.remove()).cancel();
            }
        } catch (InterruptedException ignore) {
            TraceLog.logException(512, ignore);
        }
    }
}
