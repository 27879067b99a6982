/*
 * Sends the whole list of profile actions in one request and returns the server's result. The list
 * is stored, not copied, so changes the caller makes before call() runs are included.
 */
package mobi.zenraria.ru.task;

import java.util.ArrayList;

import mobi.zenraria.ru.serverapi.ProfileActionRequest;
import mobi.zenraria.ru.serverapi.model.ActionRequest;
import mobi.zenraria.ru.serverapi.model.OfferBase;
import mobi.zenraria.ru.util.TraceLog;

public class ListSubmitRequest extends CallableTask<OfferBase> {

    private ArrayList<ActionRequest> actions;

    public ListSubmitRequest(ArrayList<ActionRequest> actions) {
        this.actions = actions;
    }

    @Override
    public OfferBase call() {
        return execute();
    }

    public OfferBase execute() {
        TraceLog.trace(128);
        ProfileActionRequest saveRequest = new ProfileActionRequest(actions);
        OfferBase result = saveRequest.call();
        return result;
    }
}
