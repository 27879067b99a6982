/*
 * Sets the profile email on the server to the given address and returns the server's Notice. This
 * task stores nothing locally.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.ProfileEmailSetRequest;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.util.TraceLog;

public class TextOnlyRequest extends CallableTask<Notice> {

    private String email;

    public TextOnlyRequest(String email) {
        this.email = email;
    }

    @Override
    public Notice call() {
        return execute();
    }

    public Notice execute() {
        TraceLog.trace(128);
        ProfileEmailSetRequest saveRequest = new ProfileEmailSetRequest(email);
        Notice result = saveRequest.call();
        return result;
    }
}
