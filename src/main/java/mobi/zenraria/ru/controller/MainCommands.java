/*
 * Static helpers that each wrap their arguments in one task and submit it with the ResultReceiver
 * through CommandService.startCommand, returning that call's string. The int overloads differ only
 * in which task type receives the number.
 */
package mobi.zenraria.ru.controller;

import android.os.ResultReceiver;

import java.util.ArrayList;

import mobi.zenraria.ru.serverapi.model.ActionRequest;
import mobi.zenraria.ru.task.CacheListTask;
import mobi.zenraria.ru.task.IntTextRequest;
import mobi.zenraria.ru.task.ListSubmitRequest;
import mobi.zenraria.ru.task.LoadEntityTask;
import mobi.zenraria.ru.task.LoadInfoTask;
import mobi.zenraria.ru.task.LoadItemTask;
import mobi.zenraria.ru.task.LoadStatusTask;

public class MainCommands {

    /**
     * requestStatus builds a CacheListTask, which takes no arguments.
     */
    public static String requestStatus(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new CacheListTask(), resultReceiver);
    }

    /**
     * The same int argument shape goes to three different tasks: LoadEntityTask here, then
     * LoadStatusTask and LoadInfoTask below.
     */
    public static String requestById(int uid, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadEntityTask(uid), resultReceiver);
    }

    public static String requestByIndex(int index, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadStatusTask(index), resultReceiver);
    }

    public static String requestByCount(int count, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadInfoTask(count), resultReceiver);
    }

    /**
     * The list reference itself is handed to the ListSubmitRequest constructor.
     */
    public static String submitList(ArrayList<ActionRequest> actionListContainer, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new ListSubmitRequest(actionListContainer), resultReceiver);
    }

    public static String requestWithText(int uid, String commentBody, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new IntTextRequest(uid, commentBody), resultReceiver);
    }

    public static String requestNamed(String name, int uid, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadItemTask(name, uid), resultReceiver);
    }
}
