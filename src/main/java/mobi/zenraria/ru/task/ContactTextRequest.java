/*
 * Sends the given contact string in a profile repair request and returns the server's Notice
 * unchanged. No local state is touched, and nothing here checks the contact for null or empty.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.ProfileRepairRequest;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.util.TraceLog;

public class ContactTextRequest extends CallableTask<Notice> {

    private String contact;

    public ContactTextRequest(String contact) {
        this.contact = contact;
    }

    @Override
    public Notice call() {
        return execute();
    }

    public Notice execute() {
        TraceLog.trace(128);
        ProfileRepairRequest saveRequest = new ProfileRepairRequest(contact);
        Notice result = saveRequest.call();
        return result;
    }
}
