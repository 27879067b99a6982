/*
 * Posts a statistics mark with the key, level, timestamp and extra text given at construction, and
 * returns nothing. It extends CancellableTask directly rather than CallableTask, so there is no
 * delegate to cancel, and any exception from the request reaches the caller.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.statistics.MarkResponseRequest;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.TraceLog;

public class DetailedRequest extends CancellableTask<Void> {

    private String key;
    private int level;
    private long stamp;
    private String extra;

    public DetailedRequest(String key, int level, long stamp, String extra) {
        super();
        this.key = key;
        this.level = level;
        this.stamp = stamp;
        this.extra = extra;
    }

    @Override
    public Void call() {
        return execute();
    }

    public Void execute() {
        TraceLog.trace(128);
        MarkResponseRequest request = new MarkResponseRequest(key, level, stamp, extra);
        Void out = request.call();
        return out;
    }

}
