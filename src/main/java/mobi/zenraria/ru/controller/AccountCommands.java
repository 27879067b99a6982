/*
 * Static helpers that each wrap their arguments in one task object and pass it, with the caller's
 * ResultReceiver, to CommandService.startCommand, returning that call's string unchanged.
 */
package mobi.zenraria.ru.controller;

import android.os.ResultReceiver;

import mobi.zenraria.ru.task.CheckRequest;
import mobi.zenraria.ru.task.PostPhotoTask;
import mobi.zenraria.ru.task.VkLikeTask;
import mobi.zenraria.ru.task.VkPromoTask;

public class AccountCommands {

    public static String requestNoArg(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new VkLikeTask(), resultReceiver);
    }

    /**
     * Builds the same VkPromoTask type as requestDefault, but with the two caller strings instead
     * of the no-argument constructor.
     */
    public static String requestPairText(ResultReceiver resultReceiver, String authCode, String responseContainer) {
        return CommandService.startCommand(new VkPromoTask(authCode, responseContainer), resultReceiver);
    }

    public static String requestDefault(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new VkPromoTask(), resultReceiver);
    }

    public static String requestCheck(ResultReceiver resultReceiver) {
        return CommandService.startCommand(new CheckRequest(), resultReceiver);
    }

    public static String requestSingleString(String text, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new PostPhotoTask(text), resultReceiver);
    }
}
