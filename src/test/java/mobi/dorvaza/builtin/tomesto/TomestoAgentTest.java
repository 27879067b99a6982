/*
 * Walks TomestoAgent's table booking from phrase to posted reservation, then its refusal, cancel
 * and misunderstood-answer paths. Each field of the booking bubble is tapped, which starts an
 * activity. The test takes that intent from the application shadow, builds the activity with
 * Robolectric, acts in it, and awaits the updated bubble as the next response. The GameServer
 * returned by StandIns.start() holds the reservations, so a booking shows as that list growing by
 * one.
 */
package mobi.dorvaza.builtin.tomesto;

import static mobi.dorvaza.builtin.StandIns.show;
import static mobi.dorvaza.builtin.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.builtin.StandIns;
import mobi.dorvaza.builtin.tomesto.activities.TomestoCounterActivity;
import mobi.dorvaza.builtin.tomesto.activities.TomestoTextActivity;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TomestoAgentTest {

    @Test
    public void venuePhraseAsksTheTimeAndTheFilledInBookingIsPosted() throws Exception {
        GameServer server = StandIns.start();
        // Counted before booking, so the final check holds whatever reservations earlier tests
        // posted.
        int reservations = server.agents.reservations.size();
        CoreHost host = new CoreHost(TomestoAgent.class);
        Response question = host.say("забронируй столик в токио", 1).get(0);
        assertEquals(host.app.getString(R.string.bubble_tomesto_time), question.getPayload().toString());

        // Answering the question response sends the time in its scope; the reply is the booking
        // bubble, with eight in the evening shown as 20:00.
        View view = show((RemoteViews) host.answer(question, "в восемь вечера", 1).get(0).getPayload());
        assertEquals("Токио", text(view, R.id.place_name));
        assertEquals("20:00", text(view, R.id.order_time));
        // The required-fields notice shows while name and phone are empty and is gone once both
        // are filled.
        assertEquals(View.VISIBLE, view.findViewById(R.id.booking_required).getVisibility());

        view = edit(host, view, R.id.order_name_layout, "Анна");
        view = edit(host, view, R.id.order_phone_layout, "+79110000000");
        assertEquals("Анна", text(view, R.id.order_name));
        assertEquals(View.GONE, view.findViewById(R.id.booking_required).getVisibility());

        // The party size through its picker, on a screen turned as the user rotates the phone.
        view.findViewById(R.id.order_persons).performClick();
        // The counter screen is set up and then recreated, so the picker dialog it shows has to
        // outlive the rotation.
        Robolectric.buildActivity(TomestoCounterActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().recreate();
        // Idling the main looper lets the recreated screen show its dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(3);
        int count = host.responses.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        view = show((RemoteViews) host.await(count, 1).get(0).getPayload());
        assertEquals("3 человека", text(view, R.id.order_count));

        int start = host.responses.size();
        view.findViewById(R.id.btn_book).performClick();
        View result = show((RemoteViews) host.await(start, 1).get(0).getPayload());
        assertEquals("Столик заказан", text(result, R.id.booking_text));
        assertEquals(reservations + 1, server.agents.reservations.size());
    }

    @Test
    public void refusalShowsTheServersMessageAndCancelAndAFailedAnswerAreAnswered() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(TomestoAgent.class);
        // Name and phone stored beforehand make the first bubble complete, so booking can be
        // tapped at once.
        host.app.getSharedPreferences("tomesto_preferences", Context.MODE_PRIVATE).edit()
                .putString("tomesto_name", "Анна").putString("tomesto_phone", "+79110000000").commit();
        View view = show((RemoteViews) host.say("закажи столик в токио в восемь утра", 1).get(0).getPayload());
        int start = host.responses.size();
        view.findViewById(R.id.btn_book).performClick();
        // The refusal reply is the server's own message text, not one of the app's string
        // resources.
        assertEquals("Ресторан открыт с 10 до 23", host.await(start, 1).get(0).getPayload().toString());

        start = host.responses.size();
        view.findViewById(R.id.btn_cancel).performClick();
        assertEquals(host.app.getString(R.string.bubble_tomesto_cancel),
                host.await(start, 1).get(0).getPayload().toString());

        Response question = host.say("забронируй столик в садко", 1).get(0);
        Response again = host.answer(question, "синий трактор", 1).get(0);
        // An answer that gives no time gets the do-not-understand reply.
        assertEquals(host.app.getString(R.string.bubble_builtin_do_not_understand), again.getPayload().toString());
        // The question stands: the time answered to it gives the booking.
        view = show((RemoteViews) host.answer(again, "в восемь вечера", 1).get(0).getPayload());
        assertEquals("Садко", text(view, R.id.place_name));
    }

    /** Taps the field, types the text in its screen and gives the booking bubble it updates. */
    private static View edit(CoreHost host, View view, int field, String text) {
        view.findViewById(field).performClick();
        // The field tap starts the text screen; its intent is the next one the application shadow
        // recorded.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        TomestoTextActivity activity = Robolectric.buildActivity(TomestoTextActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.text)).setText(text);
        // Counted before OK, so the returned bubble is the one the typed text updated.
        int start = host.responses.size();
        activity.findViewById(R.id.btn_ok).performClick();
        return show((RemoteViews) host.await(start, 1).get(0).getPayload());
    }
}
