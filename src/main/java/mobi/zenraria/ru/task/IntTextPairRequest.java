/*
 * Sends a donate request for the given item id and code and returns the resulting Section
 * unchanged. As a direct CancellableTask subclass, it does no session, config or delegate handling
 * of its own.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.DonateRequest;
import mobi.zenraria.ru.serverapi.model.Section;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.TraceLog;

public class IntTextPairRequest extends CancellableTask<Section> {

    private int itemId;
    private String code;

    public IntTextPairRequest(int itemId, String code) {
        super();
        this.itemId = itemId;
        this.code = code;
    }

    @Override
    public Section call() {
        return execute();
    }

    public Section execute() {
        TraceLog.trace(128);
        DonateRequest request = new DonateRequest(itemId, code);
        Section send = request.call();
        return send;
    }
}
