/*
 * Static helpers that construct one task from their arguments and pass it, with the
 * ResultReceiver, to CommandService.startCommand, returning its string. The two fetch helpers use
 * task types from the fetch.tasks package. The rest use the task package.
 */
package mobi.zenraria.ru.controller;

import android.os.ResultReceiver;

import mobi.zenraria.ru.fetch.tasks.FallbackFetchTask;
import mobi.zenraria.ru.fetch.tasks.FetchTask;
import mobi.zenraria.ru.task.CheckInstalledAppsTask;
import mobi.zenraria.ru.task.IntTextPairRequest;
import mobi.zenraria.ru.task.IntegerTextRequest;
import mobi.zenraria.ru.task.LoadUserTask;

public class SettingsCommands {

    public static String requestRead(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new CheckInstalledAppsTask(), resultReceiver);
    }

    public static String requestIntPair(int uid, int cid, ResultReceiver resultReceiver) {
        // Both ints go to FallbackFetchTask in the order uid, cid.
        return CommandService.startCommand(new FallbackFetchTask(uid, cid), resultReceiver);
    }

    public static String requestTextInt(String query, int cid, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new FetchTask(query, cid), resultReceiver);
    }

    /**
     * The position is a boxed Integer and is passed on without unboxing here.
     */
    public static String requestIntegerText(Integer position, String remainingPart, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new IntegerTextRequest(position, remainingPart), resultReceiver);
    }

    /**
     * The three strings keep their argument order in the LoadUserTask constructor.
     */
    public static String requestTripleText(String executionResultStatus, String text, String text1, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new LoadUserTask(executionResultStatus, text, text1), resultReceiver);
    }

    public static String requestIntText(int uid, String text, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new IntTextPairRequest(uid, text), resultReceiver);
    }
}
