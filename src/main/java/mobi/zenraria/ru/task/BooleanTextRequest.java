/*
 * Buys the item with the given alias on the server and, when a section comes back, marks the
 * stored product as purchased and refreshes local data. With the flag set it reloads tracks for
 * the current user id and name; otherwise it runs a product sync. A null section skips every local
 * update and is returned as is.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.MarketBuyRequest;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.Section;
import mobi.zenraria.ru.util.TraceLog;

public class BooleanTextRequest extends CallableTask<Section> {

    private String alias;
    private boolean withSync;

    public BooleanTextRequest(String alias, boolean withDoubleSync) {
        this.alias = alias;
        this.withSync = withDoubleSync;
    }

    @Override
    public Section call() {
        return execute();
    }

    public Section execute() {
        TraceLog.trace(128);
        MarketBuyRequest call = new MarketBuyRequest(alias);
        Section section = call.call();

        if (section != null) {
            PlainStoreItem info = ItemDao.queryByAlias(alias);
            // An alias that is not in the local table is not added; only an existing row is
            // rewritten with the purchased flag.
            if (info != null) {
                info.setPurchased(true);
                ItemDao.insertProduct(info);
            }

            if (withSync) {
                LoadTracksTask loadTracksTask = new LoadTracksTask(
                        SessionManager.getInstance().getUserId(),
                        SessionManager.getInstance().getUserName(), false);
                loadTracksTask.loadTracks();
            } else {
                SyncNuanceTask nuanceSync = new SyncNuanceTask(false);
                nuanceSync.syncNuance();
            }
        }
        return section;
    }
}
