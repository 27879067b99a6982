/*
 * Wraps the alias and force flag in a TextCommand, queues it on CommandService and returns that
 * command's request id.
 */
package mobi.zenraria.ru.controller;

import android.os.ResultReceiver;

import mobi.zenraria.ru.task.TextCommand;

/**
 * Entry point for the dance unlock command.
 */
public class CommandLauncher {

    public static String submit(String alias, boolean force, ResultReceiver resultReceiver) {
        return CommandService.startCommand(new TextCommand(alias, force), resultReceiver);
    }
}
