/*
 * Checks that SpeechService holds text asked before its engine is ready and speaks it once ready,
 * and that speak(null, null) stops and drops what is waiting; the utterance listener adds each
 * completed id to a list.
 */
package mobi.zenraria.ru.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SpeechServiceTest {

    @Test
    public void textAskedBeforeTheEngineIsReadyIsSpokenThenStopDropsTheQueue() {
        ServiceController<SpeechService> service = Robolectric.buildService(SpeechService.class).create();
        SpeechBinder binder = (SpeechBinder) service.get().onBind(new Intent());
        List<String> completed = new ArrayList<>();
        binder.setUtteranceListener(completed::add);

        binder.speak("Привет, я Зенрария", "hello");
        // idle runs posted work without moving the clock, so nothing has completed yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("held until the voice is loaded", completed.isEmpty());
        // After 300 ms of looper time the held text has been spoken and its id, hello, reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("hello"), completed);

        // speak(null) stops: the text asked just before it is never spoken.
        binder.speak("Ещё одна фраза", "next");
        // A null text right after a new one stops; another 300 ms later, next was never reported.
        binder.speak(null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("hello"), completed);
        service.destroy();
    }
}
