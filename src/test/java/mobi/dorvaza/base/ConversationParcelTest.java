/*
 * Checks that the conversation's parcelable types survive a round trip through a Parcel, as Intent
 * extras do between processes. crossProcess writes an intent and reads it back; Executor plays the
 * dispatcher's end of a session and keeps each intent an agent sends. One test sends a Request to
 * an agent and the agent's Response back; the other covers user input, a PendingRequest sent as a
 * broadcast by a button, and a PendingRequest.Builder finished with a URI after crossing.
 */
package mobi.dorvaza.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.dorvaza.base.content.Utterance;

/**
 * The conversation data travels between the dispatcher and the agents as Intent extras, which are
 * marshalled into a Parcel on the way; each piece must come out whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationParcelTest {

	private static final String HOST = "mobi.zenraria.game.android.ru";
	private static final Uri ORIGIN = Uri.parse("assist://" + HOST + "/ru");
	private static final ComponentName AGENT = new ComponentName(HOST, "mobi.dorvaza.builtin.weather.WeatherAgent");
	private static final Uri REQUEST_URI = AssistUris.buildUri(HOST, new Locale("ru"), AGENT, "1");

	/** The dispatcher's end of a session: keeps what the agents send. */
	static class Executor extends IntentExecutorStub {
		/**
		 * One entry per execute call, in arrival order; the tests read the first reply at index 0.
		 */
		final List<Intent> intents = new ArrayList<>();

		@Override
		public void execute(Intent intent) {
			intents.add(intent);
		}
	}

	/** Marshals the intent into a Parcel and reads it back, as a binder call does. */
	private static Intent crossProcess(Intent intent) {
		final Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds to the start so createFromParcel reads what was just written.
			parcel.setDataPosition(0);
			final Intent result = Intent.CREATOR.createFromParcel(parcel);
			// Without this loader the app's Parcelable extras could not be unmarshalled when read.
			result.setExtrasClassLoader(ConversationParcelTest.class.getClassLoader());
			return result;
		} finally {
			// In finally, so the parcel goes back to the pool even when marshalling throws.
			parcel.recycle();
		}
	}

	/**
	 * Built fresh on each call, so the tree read back is compared to it by toString rather than by
	 * reference.
	 */
	private static Token weatherToken() {
		return new Token("погода в москве завтра", "Weather", null,
				new Token("москве", "Location", null, new Token("москве", "CityLocation", null)),
				new Token("завтра", "Date", null, new Token("завтра", "RelativeDay", "1")));
	}

	@Test
	public void requestAndResponseCrossWhole() {
		final Executor dispatcher = new Executor();
		final PendingRequest pending = new PendingRequest.Builder()
				.setComponent(AGENT)
				.setResId(new ResId(HOST, 0x7f0a0001))
				.setToken(weatherToken())
				.setPriority(3)
				.setContent("москва")
				.build(ORIGIN);
		final Bundle extras = new Bundle();
		extras.putString("Condition", "дождь");
		final Request sent = new Request(pending, REQUEST_URI, extras);
		// Set before the crossing so the agent can answer through this executor.
		sent.setSession(new Session(dispatcher, ORIGIN));

		final Intent delivered = crossProcess(new Intent("mobi.dorvaza.intent.action.COMMAND")
				.putExtra("mobi.dorvaza.intent.extra.REQUEST", sent));
		final Request request = delivered.getParcelableExtra("mobi.dorvaza.intent.extra.REQUEST");

		assertEquals(ORIGIN, request.getOriginUri());
		assertEquals(REQUEST_URI, request.getRequestUri());
		assertEquals("mobi.dorvaza.intent.action.COMMAND", request.getAction());
		assertEquals(AGENT, request.getComponent());
		assertEquals(0x7f0a0001, request.getCommandId());
		assertEquals("москва", request.getContent());
		assertEquals("дождь", request.getString("Condition"));
		assertEquals(weatherToken().toString(), request.getToken().toString());
		// The leaf value "1" of RelativeDay reads back as the int 1.
		assertEquals(1, request.getToken().find("RelativeDay").getIntValue());
		// Within one process the binder comes back as the very executor object, so assertSame
		// holds.
		assertSame(dispatcher, request.getSession().asBinder());

		// The agent answers under the request URI through the session it received.
		final Response response = request.createResponse();
		response.setPayload(new Utterance("+3, дождь", "Завтра дождь"));
		// The checks below expect this to yield destination flags 17 and a ResId of HOST with this
		// id.
		response.setStatusSeventeen(0x7f100002);
		response.putString(0, "City", "Москва");
		// Stored in bundle 7; bundle 3 is never filled, so it reads back as null.
		response.putParcelable2(7, "Date", request.getToken().find("Date"));
		// Goes through the session, so it lands as the executor's first intent, a PUT_RESPONSE.
		request.reply(response);

		final Intent put = crossProcess(dispatcher.intents.get(0));
		assertEquals("mobi.dorvaza.intent.action.PUT_RESPONSE", put.getAction());
		final Response received = put.getParcelableExtra("mobi.dorvaza.intent.extra.RESPONSE");
		assertEquals(response.getUri(), received.getUri());
		// The response URI is the request URI with a response id added.
		final List<String> segments = received.getUri().getPathSegments();
		assertEquals(REQUEST_URI.getPathSegments(), segments.subList(0, segments.size() - 1));
		// For a request path of segments s1..sn the response path is s1..sn plus one
		// eight-character lowercase hex id.
		assertTrue(segments.get(segments.size() - 1).matches("[0-9a-f]{8}"));
		assertEquals(AGENT, received.getComponent());
		final Utterance utterance = received.getPayload();
		assertEquals("+3, дождь", utterance.getValue());
		assertEquals("Завтра дождь", utterance.getText().toString());
		assertEquals(17, received.getDestination().getFlags());
		assertEquals(new ResId(HOST, 0x7f100002), received.getDestination().getResId());
		assertEquals(AGENT, received.getDestination().getComponent());
		assertEquals("Москва", received.getBundle(0).getString("City"));
		assertNull(received.getBundle(3));
		final Token date = received.getBundle(7).getParcelable("Date");
		assertEquals("RelativeDay", date.getToken(0).getName());
	}

	@Test
	public void inputAndRequestsFromTheUiCrossWhole() {
		final Intent input = crossProcess(new Intent().putExtra("mobi.dorvaza.intent.extra.PENDING_INPUT",
				new PendingInput(ORIGIN, new SpannableStringBuilder("Погода завтра"))));
		final PendingInput pendingInput = input.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_INPUT");
		assertEquals(ORIGIN, pendingInput.getUri());
		// String.equals only matches another String, so getText must return one after the
		// crossing.
		assertEquals("Погода завтра", pendingInput.getText());

		// A RemoteViews button sends its request as a broadcast to the host's dispatcher.
		final Uri responseUri = REQUEST_URI.buildUpon().appendPath("0a1b2c3d").appendQueryParameter("id", "7").build();
		// Only a URI and a command id are given; the checks show the component and the ResId's
		// package recovered from that URI.
		final PendingIntent button = new PendingRequest(responseUri, 0x7f0a0002, null)
				.toPendingIntent(RuntimeEnvironment.getApplication());
		assertTrue(shadowOf(button).isBroadcastIntent());
		final Intent broadcast = crossProcess(shadowOf(button).getSavedIntent());
		assertEquals("mobi.dorvaza.intent.action.PROCESS_REQUEST", broadcast.getAction());
		assertEquals(HOST, broadcast.getPackage());
		assertEquals(responseUri, broadcast.getData());
		final PendingRequest clicked = broadcast.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_REQUEST");
		assertEquals(responseUri, clicked.getUri());
		assertEquals(AGENT, clicked.getComponent());
		assertEquals(new ResId(HOST, 0x7f0a0002), clicked.getResId());
		assertEquals("mobi.dorvaza.intent.action.COMMAND", clicked.getAction());
		// No token was given, so none comes back.
		assertNull(clicked.getToken());

		// A bubble carries an unbuilt request, completed with the bubble's URI on click.
		final Intent bubble = crossProcess(new Intent().putExtra("builder", new PendingRequest.Builder()
				.setContent("Москва")
				.setCommandId(0x7f0a0003)
				.setTarget(Token.class)));
		final PendingRequest.Builder builder = bubble.getParcelableExtra("builder");
		final PendingRequest built = builder.build(responseUri);
		assertEquals(new ComponentName(HOST, Token.class.getName()), built.getComponent());
		assertEquals(new ResId(HOST, 0x7f0a0003), built.getResId());
		assertEquals("Москва", built.getContent());
	}

}
