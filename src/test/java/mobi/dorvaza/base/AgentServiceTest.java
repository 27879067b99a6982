/*
 * Creates a minimal agent service under Robolectric, binds it with a session whose executor
 * records intents, and sends a MODAL_CANCEL request through a marshalling proxy. After the main
 * looper drains, the test expects exactly one intent at the executor, carrying the agent's cancel
 * text as the response payload.
 */
package mobi.dorvaza.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * An agent bound by the dispatcher receives a modal cancel over its binder and answers through the
 * session it was bound with. (The command path is DispatcherServiceTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class AgentServiceTest {

	private static final String HOST = "mobi.zenraria.game.android.ru";
	private static final Uri ORIGIN = Uri.parse("assist://" + HOST + "/ru");
	private static final ComponentName AGENT = new ComponentName(HOST, Weather.class.getName());
	private static final Uri REQUEST_URI = AssistUris.buildUri(HOST, new Locale("ru"), AGENT, "1");

	/**
	 * Ignores commands, so the cancel answer is the only thing that can reach the executor.
	 */
	public static class Weather extends AgentService {
		@Override
		protected void onCommand(Request request) {
		}

		@Override
		protected void onModalCancel(Request request) {
			request.respond((Object) "Отменено");
		}
	}

	/**
	 * Builds a request intent for AGENT with a nested token tree; only the action varies between
	 * callers.
	 */
	private static Intent command(String action) {
		final Token token = new Token("погода в москве", "Weather", null, new Token("москве", "City", null));
		final Request request = new Request(new PendingRequest(ORIGIN, AGENT, new ResId(HOST, 5), token), REQUEST_URI, null);
		return new Intent(action).setComponent(AGENT).putExtra("mobi.dorvaza.intent.extra.REQUEST", request);
	}

	@Test
	public void modalCancelReachesTheAgentAndItsAnswerGoesThroughTheBoundSession() throws RemoteException {
		final ConversationParcelTest.Executor dispatcher = new ConversationParcelTest.Executor();
		final Weather agent = Robolectric.buildService(Weather.class).create().get();
		// The SESSION extra carries the executor that receives whatever the agent sends back.
		final Intent bind = new Intent("mobi.dorvaza.intent.action.COMMAND").setComponent(AGENT)
				.putExtra("mobi.dorvaza.intent.extra.SESSION", new Session(dispatcher, ORIGIN));
		// Through the proxy, as from the dispatcher's process: each intent is marshalled.
		final IntentExecutor binder = new IntentExecutorProxy(agent.onBind(bind));

		binder.execute(command("mobi.dorvaza.intent.action.MODAL_CANCEL"));
		// Runs work left queued on the main looper so the reply is delivered before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// One intent: the cancel reply, with nothing else sent.
		assertEquals(1, dispatcher.intents.size());
		final Response cancelled = dispatcher.intents.get(0).getParcelableExtra("mobi.dorvaza.intent.extra.RESPONSE");
		assertEquals("Отменено", cancelled.getPayload());
	}

}
