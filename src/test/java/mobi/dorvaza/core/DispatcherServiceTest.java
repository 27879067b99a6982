/*
 * Drives the dispatcher core end to end in Robolectric through CoreHost, whose app, core, inputIds
 * and responses fields the tests read back. Each test registers agents, feeds typed phrases or
 * explicit requests, and calls settle before reading results. The tests cover several paths:
 * routing of phrases and of explicit commands, agent discovery and its rebuild on package
 * broadcasts, sample phrases offered as shortcuts, and the parts of a response uri. The last test
 * covers a modal scope, where input aimed at a response uri is tried as a cancel, then as a
 * command of the scope's module, then as a failure.
 */
package mobi.dorvaza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.IntentExecutorStub;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.builtin.text.TextAgent;
import mobi.zenraria.ru.builtin.welcome.WelcomeAgent;

@RunWith(RobolectricTestRunner.class)
public class DispatcherServiceTest {

    @Test
    public void typedPhraseReachesTextAgentAndItsAnswerComesBack() {
        CoreHost host = new CoreHost(TextAgent.class);
        // say returns the response the phrase produced, or null when no agent answers it.
        Response response = host.say("Как дела?");
        assertEquals(host.app.getString(R.string.text_how_are_you), response.getPayload().toString());
        assertEquals(host.app.getString(R.string.text_thanks), host.say("Спасибо!").getPayload().toString());
        // A phrase that no pattern of the agent matches gets no response at all.
        assertNull(host.say("синий трактор едет"));
        // Each say records an input id, the unanswered phrase included, so three calls leave three
        // ids.
        assertEquals(3, host.inputIds.size());
    }

    @Test
    public void explicitRequestIsRoutedToWelcomeAgent() {
        CoreHost host = new CoreHost(WelcomeAgent.class);
        // An explicit request names its target component and command id, so no phrase matching is
        // involved; its origin is the core's own origin uri.
        host.core.sendRequest(new PendingRequest(host.core.getOrigin(),
                new ComponentName(host.app, WelcomeAgent.class),
                new ResId(host.app, R.id.cmd_welcome_first), null));
        host.settle();
        assertEquals(1, host.responses.size());
        String text = host.responses.get(0).second.getPayload().toString();
        // The welcome answer depends on connectivity, so either of the two strings is accepted.
        assertTrue(text.equals(host.app.getString(R.string.acquaintance_internet))
                || text.equals(host.app.getString(R.string.acquaintance_no_internet)));
    }

    @Test
    public void agentsAreFoundFromManifestAndPackageChangesReRegisterThem() {
        CoreHost host = new CoreHost(TextAgent.class);
        String pkg = host.app.getPackageName();
        assertTrue(components(host).contains(new ComponentName(host.app, TextAgent.class)));

        // Removing the app's own package must unregister every agent it declared: after settle no
        // shortcut is left and a phrase that matched before gets null.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        host.settle();
        assertTrue(components(host).isEmpty());
        assertNull(host.say("привет"));

        // ACTION_PACKAGE_ADDED for the same package reads the manifest again, so "привет" is
        // answered once more.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        host.settle();
        assertEquals(host.app.getString(R.string.text_hello), host.say("привет").getPayload().toString());
    }

    @Test
    public void searchGivesSamplePhrasesOfLoadedModules() {
        CoreHost host = new CoreHost();
        List<String> labels = new ArrayList<>();
        // Shortcuts cover every registered component, so only TextAgent's results are kept.
        for (SearchResult result : host.core.getShortcuts(host.core.getOrigin())) {
            if (result.getComponent().equals(new ComponentName(host.app, TextAgent.class))) {
                labels.add(result.getLabel().toString());
            }
        }
        assertTrue(labels.contains("Как тебя зовут?"));
        // TextAgent offers exactly four sample phrases.
        assertEquals(4, labels.size());
    }

    @Test
    public void responseUriCarriesTheRequestIdTheListenerWasGiven() {
        CoreHost host = new CoreHost(TextAgent.class);
        host.say("привет");
        // Each responses entry pairs the uri the listener was given with the response itself.
        Uri uri = host.responses.get(0).first;
        // The uri holds the same request id that inputIds recorded for this phrase, plus the
        // responding component, and it equals the response's own getUri.
        assertEquals(host.inputIds.get(0), AssistUris.getRequestId(uri));
        assertEquals(new ComponentName(host.app, TextAgent.class), AssistUris.getComponent(uri));
        assertEquals(uri, host.responses.get(0).second.getUri());
    }

    @Test
    public void modalScopeTriesCancelThenItsModuleThenFail() {
        CoreHost host = new CoreHost();
        final List<Intent> sent = new ArrayList<>();
        // The stub receives each intent the core would deliver to TextAgent instead of running it,
        // so the test plays the agent by hand and counts deliveries in sent.
        host.host(TextAgent.class, new IntentExecutorStub() {
            @Override
            public void execute(Intent intent) {
                sent.add(intent);
            }
        });
        // A first request stands as the agent's question; the agent answers it with a modal scope.
        host.core.sendInput(new PendingInput(host.core.getOrigin(), "спасибо"));
        host.settle();
        // The request travels inside the intent as a parcelable extra under this key.
        Request question = sent.get(0).getParcelableExtra("mobi.dorvaza.intent.extra.REQUEST");
        // The request is bound to the core's session before a response is created from it, and the
        // response is sent back through that same session.
        question.setSession(host.core.getSession());
        Response response = question.createResponse();
        // The module resource id set here is the id the MODAL_FAIL request carries at the end.
        response.setStatusSeventeen(R.xml.mod_text);
        host.core.getSession().sendResponse(response);
        host.settle();

        String[] phrases = {"отмена", "как тебя зовут", "синий трактор"};
        String[] actions = {"MODAL_CANCEL", "COMMAND", "MODAL_FAIL"};
        for (int i = 0; i < phrases.length; i++) {
            // Each phrase uses the response's uri as its origin, so it is read inside the open
            // scope rather than as fresh input.
            host.core.sendInput(new PendingInput(response.getUri(), phrases[i]));
            host.settle();
            Intent intent = sent.get(sent.size() - 1);
            // sent already holds the question at index 0 and each phrase adds exactly one intent,
            // so after phrase i the size is i + 2; e.g. after "отмена" (i = 0) it is 2.
            assertEquals(i + 2, sent.size());
            assertEquals("mobi.dorvaza.intent.action." + actions[i], intent.getAction());
        }
        // Index 3 is the intent for the third phrase, the MODAL_FAIL one; its command id is the
        // scope's module id.
        Request fail = sent.get(3).getParcelableExtra("mobi.dorvaza.intent.extra.REQUEST");
        assertEquals(R.xml.mod_text, fail.getCommandId());
    }

    /**
     * Collects the component of every shortcut under the core's origin, duplicates kept; the tests
     * use it to tell whether an agent is registered.
     */
    private static List<ComponentName> components(CoreHost host) {
        List<ComponentName> result = new ArrayList<>();
        for (SearchResult searchResult : host.core.getShortcuts(host.core.getOrigin())) {
            result.add(searchResult.getComponent());
        }
        return result;
    }
}
