/*
 * Each started task runs on a daemon thread from a shared pool. A task started with a receiver is
 * also listed under that receiver, so the owner can cancel all its tasks at once. A finished task
 * is unlisted, then answers its receiver unless it was cancelled by then.
 */
package mobi.zenraria.ru.controller;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Runs command tasks off the UI thread and answers through the caller's ResultReceiver: code 0
 * with the result, code 3 with the AppException. A cancelled task answers nothing.
 */
public class CommandService {

    /**
     * A cached pool runs each submitted command at once, on an idle thread or a new one. Its
     * threads are daemons, so they do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "command");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Guarded by its own monitor: it is written by callers' threads on start and cancel, and by
     * worker threads on finish. A receiver whose list has emptied is removed.
     */
    private static final HashMap<ResultReceiver, List<CancellableTask<?>>> tasksByOwner = new HashMap<>();

    /**
     * Queues the task and returns its request id; the receiver may be null.
     */
    public static String startCommand(final CancellableTask<?> task, final ResultReceiver receiver) {
        final String requestId = task.getTaskId();
        TraceLog.debug(128, "startCommand ", requestId);
        // Tasks without a receiver are not listed, so cancelAllForOwner cannot reach them.
        if (receiver != null) {
            synchronized (tasksByOwner) {
                List<CancellableTask<?>> tasks = tasksByOwner.get(receiver);
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    tasksByOwner.put(receiver, tasks);
                }
                tasks.add(task);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("extra.COMMAND_REQUEST_ID", requestId);
                int code;
                try {
                    Object result = task.call();
                    // The cast is inside the try. A result that is not Serializable throws
                    // ClassCastException, which the Throwable branch below answers as code 3. A
                    // null result is stored as null with code 0.
                    bundle.putSerializable("extra.COMMAND_RESULT_SUCCESS", (java.io.Serializable) result);
                    code = 0;
                } catch (AppException e) {
                    bundle.putSerializable("extra.COMMAND_RESULT_ERROR", e);
                    code = 3;
                } catch (Throwable t) {
                    TraceLog.logException(128, t, requestId);
                    bundle.putSerializable("extra.COMMAND_RESULT_ERROR", new AppException(t));
                    code = 3;
                }
                if (receiver != null) {
                    // The task is unlisted whether or not it was cancelled. If cancelAllForOwner
                    // has already removed the whole list, tasks is null here and nothing is done.
                    synchronized (tasksByOwner) {
                        List<CancellableTask<?>> tasks = tasksByOwner.get(receiver);
                        if (tasks != null) {
                            tasks.remove(task);
                            if (tasks.isEmpty()) {
                                tasksByOwner.remove(receiver);
                            }
                        }
                    }
                    // This check is what keeps a cancelled task silent, even when its call() ran
                    // to the end.
                    if (!task.isCancelled()) {
                        receiver.send(code, bundle);
                    }
                }
            }
        });
        return requestId;
    }

    /** Cancels every queued or running task started with this receiver. */
    public static void cancelAllForOwner(ResultReceiver owner) {
        List<CancellableTask<?>> tasks;
        synchronized (tasksByOwner) {
            // The whole list is taken out under the lock and the tasks are cancelled outside it,
            // so cancel() never runs while the lock is held.
            tasks = tasksByOwner.remove(owner);
        }
        if (tasks != null) {
            for (CancellableTask<?> task : tasks) {
                task.cancel();
            }
        }
    }
}
