package mobi.zenraria.ru.imageloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Потоки пулов загрузчика: с именем пула и номером, фоновые (daemon), так как диспатчер и
 * очистка ссылок работают бесконечно.
 */
class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbers start at 1 and are unique per factory: pool "x" names its threads "x 1", "x 2"
        // and so on.
        Thread thread = new Thread(runnable, name + " " + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
