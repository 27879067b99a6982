/*
 * Static helpers that turn their arguments into one task object and pass it, along with the
 * ResultReceiver, to CommandService.startCommand, returning the string it yields.
 * registerPushToken and requestTextB add no logic of their own. They forward to requestProfile, so
 * a token ends up as the text of a LoadProfileTask.
 */
package mobi.zenraria.ru.controller;

import android.os.ResultReceiver;

import mobi.zenraria.ru.task.BareRequest;
import mobi.zenraria.ru.task.ContactTextRequest;
import mobi.zenraria.ru.task.DetailedRequest;
import mobi.zenraria.ru.task.LoadProfileTask;
import mobi.zenraria.ru.task.LoadSettingsTask;
import mobi.zenraria.ru.task.SingleTextRequest;
import mobi.zenraria.ru.task.TextOnlyRequest;

public class ContactCommands {
    public static String requestBare(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new BareRequest(), resultReceiver);
    }

    public static String requestTextOnly(String conferenceId, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new TextOnlyRequest(conferenceId), resultReceiver);
    }

    /**
     * No arguments reach LoadSettingsTask; only the receiver is forwarded.
     */
    public static String requestEmptyRead(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadSettingsTask(), resultReceiver);
    }

    public static String requestContactText(String token, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new ContactTextRequest(token), resultReceiver);
    }

    public static String requestSingleText(String item, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new SingleTextRequest(item), resultReceiver);
    }

    /**
     * The four values go to the DetailedRequest constructor in the same order, with nothing
     * checked or converted here.
     */
    public static String requestDetailed(String text, int uid, long timeout, String environment, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new DetailedRequest(text, uid, timeout, environment), resultReceiver);
    }

    public static String requestProfile(String text, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadProfileTask(text), resultReceiver);
    }

    /**
     * Same result as calling requestProfile with the token directly.
     */
    public static String registerPushToken(String token, ResultReceiver resultReceiver) {
        return requestProfile(token, resultReceiver);
    }

    public static String requestTextB(String token, ResultReceiver resultReceiver) {
        return requestProfile(token, resultReceiver);
    }
}
