/*
 * Uses the item with the given key on the server and returns the reward. The request carries only
 * the key, so the caller's title is set on the returned reward here.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.MarketUseRequest;
import mobi.zenraria.ru.serverapi.model.Reward;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.TraceLog;

public class TextPairRequest extends CancellableTask<Reward> {

    private String key;
    private String title;

    public TextPairRequest(String key, String title) {
        this.key = key;
        this.title = title;
    }

    @Override
    public Reward call() {
        return execute();
    }

    public Reward execute() {
        TraceLog.trace(128);
        MarketUseRequest marketUseRequest = new MarketUseRequest(key);
        Reward award = marketUseRequest.call();
        award.setTitle(title);
        return award;
    }
}
