/*
 * Static helpers that build one task per call and hand it to CommandService.startCommand together
 * with the ResultReceiver, returning the string that call gives back. Several methods only forward
 * to another one here, so they build exactly the same task. Some tasks get a fixed false flag,
 * while requestTextBoolean lets the caller choose it.
 */
package mobi.zenraria.ru.controller;

import android.os.ResultReceiver;

import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.task.BooleanTextRequest;
import mobi.zenraria.ru.task.CreateMediaEntriesTask;
import mobi.zenraria.ru.task.LoadTracksTask;
import mobi.zenraria.ru.task.SyncNuanceTask;
import mobi.zenraria.ru.task.TextPairRequest;
import mobi.zenraria.ru.task.TextRequestC;

public class CallCommands {

    public static String requestTextFlag(String contact, String type, ResultReceiver resultReceiver) {
        // The third constructor argument is always false here; callers cannot set it through this
        // helper.
        return CommandService.startCommand(new LoadTracksTask(contact, type, false), resultReceiver);
    }

    public static String requestFlag(ResultReceiver resultReceiver) {
        // SyncNuanceTask is likewise built only with false from this class.
        return CommandService.startCommand(new SyncNuanceTask(false), resultReceiver);
    }

    public static String requestPlain(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new CreateMediaEntriesTask(), resultReceiver);
    }

    public static String requestStoreItem(PlainStoreItem item, ResultReceiver resultReceiver) {
        // Only the item's alias is used, with status false. A null item throws here before any task
        // starts.
        return CommandService.startCommand(new BooleanTextRequest(item.getAlias(), false), resultReceiver);
    }

    /**
     * Forwards to requestStoreItem, so it builds the same BooleanTextRequest from the alias with
     * status false and fails the same way on a null item.
     */
    public static String requestPurchase(PlainStoreItem item, ResultReceiver resultReceiver) {
        return requestStoreItem(item, resultReceiver);
    }

    /**
     * A second forwarder to requestStoreItem with identical behaviour.
     */
    public static String startPurchase(PlainStoreItem item, ResultReceiver resultReceiver) {
        return requestStoreItem(item, resultReceiver);
    }

    /**
     * Unlike requestStoreItem, the caller supplies both the text and the status flag.
     */
    public static String requestTextBoolean(String token, boolean status, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new BooleanTextRequest(token, status), resultReceiver);
    }

    public static String requestLoginText(String login, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new TextRequestC(login), resultReceiver);
    }

    /**
     * Forwards to requestLoginText, so the alias becomes the TextRequestC argument.
     */
    public static String requestTextC(String alias, ResultReceiver resultReceiver) {
        return requestLoginText(alias, resultReceiver);
    }

    public static String requestTextPair(String query, String storeId, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new TextPairRequest(query, storeId), resultReceiver);
    }
}
