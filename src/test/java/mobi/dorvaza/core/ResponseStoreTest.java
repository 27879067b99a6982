/*
 * Exercises ResponseStore directly: each test stores requests and responses by uri and checks how
 * extras are shared between components, and how a new request made from an earlier response prunes
 * what was stored after it. All uris come from AssistUris for one package and the ru locale. One
 * test checks that such a uri gives back a three-letter language, the component and the request
 * id.
 */
package mobi.dorvaza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.NoSuchElementException;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;

@RunWith(RobolectricTestRunner.class)
public class ResponseStoreTest {
    private static final String PKG = "mobi.zenraria.game.android.ru";
    private static final Locale RU = new Locale("ru");
    private final ComponentName a = new ComponentName(PKG, "x.A");
    private final ComponentName b = new ComponentName(PKG, "x.B");
    private final ResponseStore store = new ResponseStore();
    /**
     * A uri with only package and locale, used as the origin of the first request in a chain.
     */
    private final Uri root = AssistUris.buildUri(PKG, RU);

    /** Stores a request from origin to the component and returns a response to it. */
    private Response request(Uri origin, ComponentName component, String requestId) {
        // The response uri is the request uri plus a path segment "r", so every response sits
        // under its own request.
        Uri requestUri = AssistUris.buildUri(PKG, RU, component, requestId);
        PendingRequest pending = new PendingRequest(origin, component, new ResId(PKG, 1), null);
        store.addRequest(new RequestInfo(new Request(pending, requestUri, null), null));
        return new Response(requestUri.buildUpon().appendPath("r").build());
    }

    @Test
    public void extrasAreScopedByMaskAndChainIntoLaterResponses() {
        Response first = request(root, a, "1");
        // Going by the assertions, a mask of 7 is seen even by another package, 3 also by other
        // components of the same package, and 0 only by the responding component a.
        first.putString(7, "g", "1");
        first.putString(3, "p", "1");
        first.putString(0, "c", "1");
        store.storeResponse(first.getUri(), first);
        assertEquals("1", store.getExtras(first.getUri(), a).getString("c"));
        Bundle forB = store.getExtras(first.getUri(), b);
        assertEquals("1", forB.getString("p"));
        assertNull(forB.getString("c"));
        // A component from another package sees only "g", so its bundle holds one entry.
        assertEquals(1, store.getExtras(first.getUri(), new ComponentName("other", "x.C")).size());

        // This request starts from the first response's uri, chaining the two: at the second uri b
        // gets the new "g" = "2" in place of "1", while "p" is still inherited from the first
        // response.
        Response second = request(first.getUri(), b, "2");
        second.putString(7, "g", "2");
        store.storeResponse(second.getUri(), second);
        Bundle chained = store.getExtras(second.getUri(), b);
        assertEquals("2", chained.getString("g"));
        assertEquals("1", chained.getString("p"));
    }

    @Test
    public void aThreeLetterLanguageIsReadAsTheLocale() {
        // The country part PH is kept alongside the three-letter language.
        Uri uri = AssistUris.buildUri(PKG, new Locale("fil", "PH"), a, "7");
        assertEquals(new Locale("fil", "PH"), AssistUris.getLocale(uri));
        assertEquals(a, AssistUris.getComponent(uri));
        assertEquals("7", AssistUris.getRequestId(uri));
    }

    @Test
    public void requestFromAnEarlierResponseDropsTheLaterGroups() {
        Response first = request(root, a, "1");
        store.storeResponse(first.getUri(), first);
        Response second = request(first.getUri(), a, "2");
        store.storeResponse(second.getUri(), second);

        // A new request from the first response, made after the second was stored, keeps the first
        // response and drops the second, whose lookup then throws NoSuchElementException.
        request(first.getUri(), b, "3");
        assertNotNull(store.getResponse(first.getUri()));
        try {
            store.getResponse(second.getUri());
            fail();
        } catch (NoSuchElementException expected) {
        }
    }
}
