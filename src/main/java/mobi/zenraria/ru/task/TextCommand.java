/*
 * Unlocks the item with the given alias, with an optional force flag, and returns the count from
 * the server's response. That count is stored as the order index of the local Dance with the same
 * alias. The result is null when the server returns nothing or no local Dance matches, so callers
 * must handle null even after a successful request.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.DanceTable;
import mobi.zenraria.ru.serverapi.MarketDanceUnlockRequest;
import mobi.zenraria.ru.serverapi.model.Badge;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.util.TraceLog;

public class TextCommand extends CallableTask<Integer> {

    private String alias;
    private boolean force;

    public TextCommand(String alias, boolean force) {
        this.alias = alias;
        this.force = force;
    }

    @Override
    public Integer call() {
        return execute();
    }

    public Integer execute() {
        TraceLog.trace(128);
        MarketDanceUnlockRequest call = new MarketDanceUnlockRequest(alias, force);
        Badge accessCodes = call.call();
        Integer nextUnlockCost = null;
        if (accessCodes != null) {
            Dance dance = DanceTable.findByAlias(alias);
            if (dance != null) {
                nextUnlockCost = accessCodes.getCount();
                dance.setOrderIndex(nextUnlockCost);
                DanceTable.insert(dance);
            }
        }
        return nextUnlockCost;
    }
}
