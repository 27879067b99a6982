/*
 * Starts CancellableTasks through CommandService.startCommand and checks what its ResultReceiver
 * gets. Each task blocks on a latch, so the test decides when it ends: either after reading the
 * returned request id, or after cancelling it by owner.
 */
package mobi.zenraria.ru.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CancellableTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How CommandService answers: the result with code 0, any failure as an AppException with code 3,
 * and nothing for a task its owner cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandServiceTest {

    /**
     * Answers arrive on the thread that sends them; the queue lets the test wait for each one with
     * a timeout.
     */
    private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

    /**
     * With a null Handler, ResultReceiver calls onReceiveResult directly on the sending thread.
     */
    private final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            answers.add(new Object[] {resultCode, resultData});
        }
    };

    private static class Task extends CancellableTask<String> {
        /**
         * Released by the test; until then call() waits, for at most ten seconds.
         */
        final CountDownLatch go = new CountDownLatch(1);
        final RuntimeException failure;

        Task(RuntimeException failure) {
            this.failure = failure;
        }

        @Override
        public String call() {
            try {
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // call() declares no checked exceptions, so an interrupt during the wait is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            if (failure != null) {
                throw failure;
            }
            return "done";
        }
    }

    @Test
    public void answersResultsAndErrorsWithTheRequestId() throws Exception {
        Task ok = new Task(null);
        // The returned id is the one the answer's bundle must carry under
        // extra.COMMAND_REQUEST_ID.
        String id = CommandService.startCommand(ok, receiver);
        ok.go.countDown();
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(0, answer[0]);
        assertEquals(id, ((Bundle) answer[1]).getString("extra.COMMAND_REQUEST_ID"));
        assertEquals("done", ((Bundle) answer[1]).get("extra.COMMAND_RESULT_SUCCESS"));

        Task failing = new Task(new IllegalArgumentException("x"));
        CommandService.startCommand(failing, receiver);
        failing.go.countDown();
        answer = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(3, answer[0]);
        AppException error = (AppException) ((Bundle) answer[1]).getSerializable("extra.COMMAND_RESULT_ERROR");
        // The AppException in the bundle wraps the task's own exception.
        assertTrue(error.getThrowable() instanceof IllegalArgumentException);
    }

    @Test
    public void cancelledTasksOfAnOwnerAnswerNothing() throws Exception {
        Task task = new Task(null);
        CommandService.startCommand(task, receiver);
        // The same receiver is the answer target and the owner key that cancelling goes by.
        CommandService.cancelAllForOwner(receiver);
        assertTrue(task.isCancelled());
        task.go.countDown();
        // Releasing the latch afterwards shows that, whether or not the task's call runs on, no
        // answer arrives within a second.
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }
}
