/*
 * Runs the offerwall request and returns its Note. An AppException from the request goes straight
 * to the caller, and cancel() reaches no sub-task because no delegate is set.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.TapjoyOfferwallRequest;
import mobi.zenraria.ru.serverapi.model.Note;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class CheckRequest extends CallableTask<Note> {

    public CheckRequest() {
    }

    @Override
    public Note call() {
        return execute();
    }

    public Note execute() {
        TraceLog.trace(128);
        try {
            TapjoyOfferwallRequest call = new TapjoyOfferwallRequest();
            return call.call();
        } catch (AppException e) {
            throw e;
        }
    }
}
