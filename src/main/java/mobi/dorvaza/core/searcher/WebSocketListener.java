/*
 * Handles websocket events for one WebSocketSearcherAdapter by writing into its fields. Opening
 * wakes the thread waiting in connect, closing sets the adapter's connection to null, and each
 * binary message is gunzipped, read as UTF-8 JSON into a Markup and queued for sendAndAwait. A
 * payload that fails to decode is logged and dropped.
 */
package mobi.dorvaza.core.searcher;

import de.tavendo.autobahn.WebSocketHandler;

import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.core.util.GzipUtil;
import mobi.dorvaza.spl.matcher.impl.Markup;

public class WebSocketListener extends WebSocketHandler {
    final WebSocketSearcherAdapter adapter;

    public WebSocketListener(WebSocketSearcherAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onOpen() {
        CoreLog.trace("Websocket connection established for " + adapter.url);
        // connect waits on this same object, so the notify ends that wait before connectTimeout
        // runs out.
        if (adapter.connection != null) {
            synchronized (adapter.connection) {
                adapter.connection.notifyAll();
            }
        }
    }

    @Override
    public void onClose(int code, String reason) {
        CoreLog.trace("Websocket connection closed for " + adapter.url);
        adapter.connection = null;
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        try {
            final byte[] uncompressed = GzipUtil.decompress(payload);
            final String message = new String(uncompressed, "UTF-8");
            final Markup markup = Markup.GSON.fromJson(message, Markup.class);
            adapter.responses.put(markup);
        } catch (Exception ex) {
            CoreLog.errorWithThrowable("Can't accept payload", ex);
        }
    }
}
