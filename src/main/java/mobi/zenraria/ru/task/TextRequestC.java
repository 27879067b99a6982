/*
 * Makes the given alias the current user id. When the item table has a child item under it, that
 * item's name becomes the user name; otherwise the previous user name stays. It returns the alias
 * it was given and makes no network call.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.TraceLog;

public class TextRequestC extends CancellableTask<String> {
    private String userId; //alias

    public TextRequestC(String userId) {
        this.userId = userId;
    }

    @Override
    public String call() {
        return execute();
    }

    public String execute() {
        TraceLog.trace(128);

        SessionManager.getInstance().setUserId(userId);

        PlainStoreItem info = ItemDao.queryFirstChildByParent(userId);
        if (info != null) {
            SessionManager.getInstance().setUserName(info.getName());
        }

        return userId;
    }


}
