/*
 * Asks the server to confirm the given email address and returns its Notice. The email is passed
 * as is, and no local state changes.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.ProfileMailConfirmRequest;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.util.TraceLog;

public class SingleTextRequest extends CallableTask<Notice> {

    private String email;

    public SingleTextRequest(String email) {
        this.email = email;
    }

    @Override
    public Notice call() {
        return execute();
    }

    public Notice execute() {
        TraceLog.trace(128);
        ProfileMailConfirmRequest saveRequest = new ProfileMailConfirmRequest(email);
        Notice result = saveRequest.call();
        return result;
    }
}
