/*
 * Checks MicOverlayActivity's speech flow and its launch from the home-screen widget. setUp
 * registers a recognizer component and connects binds of the app's RecognitionService to a binder
 * made beforehand. open starts the overlay for an action and runs the main Looper, and say feeds
 * one recognition result to the newest ShadowSpeechRecognizer. The recognized text leaves as an
 * activity start for the widget action and as a broadcast for the game action. A second test
 * clicks the widget's mic button and checks which activity it starts.
 */
package mobi.zenraria.ru.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.dorvaza.util.UriFactory;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.recognition.RecognitionService;
import mobi.zenraria.ru.serverapi.model.DownloadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class MicOverlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a recognizer service and binds RecognitionService's binder to the overlay's bind
     * (Robolectric connects a bind only to a binder made beforehand).
     */
    @Before
    public void setUp() {
        // A service answering the android.speech.RecognitionService action gives the package
        // manager a recognizer to resolve.
        ComponentName recognizer = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter("android.speech.RecognitionService"));
        Intent bind = new Intent(app, RecognitionService.class);
        // The service is created and bound by hand, and its binder is what the overlay's bind gets
        // connected to.
        IBinder binder = Robolectric.buildService(RecognitionService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main Looper
     * afterwards runs what those steps posted, so listening has begun when open returns.
     */
    private MicOverlayActivity open(String action) {
        MicOverlayActivity activity = Robolectric.buildActivity(MicOverlayActivity.class, new Intent(action)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * One candidate is put under RESULTS_RECOGNITION and sent to the most recently created
     * recognizer; the Looper is idled so the overlay finishes handling it before the caller
     * checks.
     */
    private static void say(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRecognizedTextGoesToTheAppOrToTheGame() {
        // The character is not ready: its animation is still to be downloaded.
        SessionManager.getInstance().setUserId("kate");
        DownloadItem idle = new DownloadItem();
        idle.setGroupKey("kate");
        idle.setStorageMode(1);
        idle.setName("kate_idle");
        idle.setFileName("1");
        idle.getDownloadState().uri = "http://127.0.0.1/files/kate_idle.zip";
        // Unlike AnimationPlayerTest.artifact, the row expects 100 bytes, and no file is written
        // for it.
        idle.getDownloadState().totalBytes = 100;
        ArtifactTable.insert(idle);

        MicOverlayActivity widget = open("mobi.zenraria.ru.appwidget.ACTION_WIDGET");
        assertNotNull("listening", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnReadyForSpeech(new Bundle());
        // The halo turns visible on onReadyForSpeech.
        assertEquals(View.VISIBLE, widget.haloView.getVisibility());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnRmsChanged(5f);
        // After an RMS of 5 and 500 ms of looper time, one draw leaves the halo's level at 5000,
        // within the Drawable level range of 0 to 10000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        widget.haloDrawable.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(5000, widget.haloDrawable.getLevel());

        say("привет");
        // For the widget action the text goes to StartupActivity as PROCESS_INPUT, packed into the
        // data URI that UriFactory.toText turns back into text.
        Intent started = shadowOf(widget).getNextStartedActivity();
        assertEquals("mobi.zenraria.ru.ui.StartupActivity", started.getComponent().getClassName());
        assertEquals("mobi.dorvaza.intent.action.PROCESS_INPUT", started.getAction());
        assertEquals("привет", UriFactory.toText(started.getData()));

        // This overlay makes the newest recognizer, so say now reaches the game overlay and not
        // the widget one.
        MicOverlayActivity game = open("mobi.zenraria.android.ru.appwidget.ACTION_GAME");
        say("собака");
        // Only the last broadcast is checked, since earlier ones can be in the list.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("mobi.zenraria.ru.game.ACTION_RECOGNITION", broadcast.getAction());
        assertEquals("собака", broadcast.getStringExtra("mobi.zenraria.ru.intent.extra.EXTRA_TEXT"));
        // After sending the text, the game overlay finishes itself.
        assertTrue(game.isFinishing());
    }

    @Test
    public void theWidgetsMicOpensTheOverlay() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget's view is inflated from the appwidget_mic layout for MicAppWidgetProvider.
        int id = widgets.createWidget(MicAppWidgetProvider.class, R.layout.appwidget_mic);

        // The click fires the button's pending intent, which the shadow application records as a
        // started activity.
        widgets.getViewFor(id).findViewById(R.id.appwidget_btn_mic).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MicOverlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("mobi.zenraria.ru.appwidget.ACTION_WIDGET", started.getAction());
    }
}
