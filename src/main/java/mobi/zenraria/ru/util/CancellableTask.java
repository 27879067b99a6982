/*
 * Base for Callable tasks that carry a lazily made key and a cooperative cancel flag. cancel only
 * sets the flag; a subclass's call must poll isCancelled to stop.
 */
package mobi.zenraria.ru.util;

import java.io.Serializable;
import java.util.concurrent.Callable;

public abstract class CancellableTask<T> implements Serializable, Callable<T> {

    /** Ключ задачи: имя класса и время создания. */
    protected String taskId;

    /**
     * Получить ключ задачи.
     */
    public String getTaskId() {
        // The key is made on first request and then cached; two tasks of the same class created in
        // the same millisecond get equal keys.
        if (taskId == null) {
            taskId = createTaskId();
        }
        return taskId;
    }

    /**
     * Сформировать ключ задачи.
     */
    protected String createTaskId() {
        StringBuilder builder = new StringBuilder(getClass().getCanonicalName());
        builder.append('#').append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * volatile, so a cancel from another thread is seen by the thread running call.
     */
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public abstract T call();
}
