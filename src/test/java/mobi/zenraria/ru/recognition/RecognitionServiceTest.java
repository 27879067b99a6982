/*
 * Checks RecognitionService's binder against Robolectric's speech recognizer shadow, writing each
 * callback into one events list as text so order and arguments are compared in a single assertion.
 * bind registers a recognizer in the package manager, builds and binds the service, installs the
 * callback and starts listening. The first test covers a stop before and after speech begins; the
 * second covers error messages, volume clamping and a service with no recognizer to use.
 */
package mobi.zenraria.ru.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class RecognitionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One string per callback; a null result appears as "result null" through string
     * concatenation.
     */
    private final List<String> events = new ArrayList<>();

    private final RecognitionCallback callback = new RecognitionCallback() {
        @Override
        public void onSpeechStart() {
            events.add("speech");
        }

        @Override
        public void onSpeechEnd() {
            events.add("end");
        }

        @Override
        public void onReady() {
            events.add("ready");
        }

        @Override
        public void onResult(String result) {
            events.add("result " + result);
        }

        @Override
        public void onError(String errorMessage) {
            events.add("error " + errorMessage);
        }

        @Override
        public void onVolumeChanged(int volume) {
            events.add("volume " + volume);
        }
    };

    private RecognitionBinder bind() {
        // A service answering the android.speech.RecognitionService intent; with it removed, the
        // second test shows the service stops itself and onBind returns null.
        ComponentName recognizer = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter("android.speech.RecognitionService"));
        RecognitionBinder binder = (RecognitionBinder) Robolectric.buildService(RecognitionService.class).create().get().onBind(new Intent());
        binder.setListener(callback);
        binder.startListening();
        return binder;
    }

    private static ShadowSpeechRecognizer recognizer() {
        // The most recent SpeechRecognizer created; its trigger methods call the listener set on
        // it, which reaches the callback.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void aStopBeforeAnySpeechEndsWithNoTextAndAStopAfterWaitsForTheResult() {
        RecognitionBinder binder = bind();
        // No speech had begun, so stop reports a null result at once and listening turns false.
        binder.stopListening();
        assertEquals(List.of("result null"), events);
        assertFalse(binder.listening);

        binder.startListening();
        // Robolectric has no trigger for it: the listener the binder installs is told directly.
        new BinderRecognitionListener(binder).onBeginningOfSpeech();
        // After speech began, stop gives no result and listening stays true, so only "speech" is
        // added.
        binder.stopListening();
        assertEquals(List.of("result null", "speech"), events);
        assertTrue(binder.listening);
    }

    @Test
    public void anErrorCodeGivesItsMessageTheVolumeIsClampedAndNoRecognizerLeavesNoBinder() {
        bind();
        String[] messages = app.getResources().getStringArray(mobi.zenraria.game.android.ru.R.array.error_human_readable);
        // The callback gets 0 for an RMS of -2 and 10000 for 12.
        recognizer().triggerOnRmsChanged(-2f);
        recognizer().triggerOnRmsChanged(12f);
        // ERROR_NO_MATCH, which is 7 in the platform, gives messages[6], here the entry at code
        // minus one; ERROR_TOO_MANY_REQUESTS gives the array's last entry.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recognizer().triggerOnError(SpeechRecognizer.ERROR_TOO_MANY_REQUESTS);
        assertEquals(List.of("volume 0", "volume 10000", "error " + messages[6], "error " + messages[messages.length - 1]),
                events);

        shadowOf(app.getPackageManager()).removeService(new ComponentName("com.example.recognizer", "com.example.recognizer.Service"));
        // With no recognizer installed, create already stops the service.
        ServiceController<RecognitionService> none = Robolectric.buildService(RecognitionService.class).create();
        assertTrue(shadowOf(none.get()).isStoppedBySelf());
        assertNull(none.get().onBind(new Intent()));
    }
}
