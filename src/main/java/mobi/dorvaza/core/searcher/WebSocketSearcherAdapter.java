/*
 * Sends markup to a websocket server as gzipped JSON and waits for the reply that carries the same
 * source, connecting on demand. WebSocketListener queues the replies, wakes connect when the
 * socket opens and clears connection when it closes. After 60 s without a matched reply, search
 * disconnects first so that the send reconnects. On timeout, on error or without a connection, the
 * markup comes back unchanged.
 */
package mobi.dorvaza.core.searcher;

import android.net.ConnectivityManager;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketOptions;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.core.util.GzipUtil;
import mobi.dorvaza.spl.matcher.impl.Markup;

public class WebSocketSearcherAdapter implements SearcherAdapter {
    final String url;

    WebSocketConnection connection;

    private final WebSocketOptions options = new WebSocketOptions();

    private final long connectTimeout;
    private final long responseTimeout;

    private final ConnectivityManager connectivityManager;

    final LinkedBlockingQueue<Markup> responses = new LinkedBlockingQueue<Markup>();
    private final WebSocketListener handler = new WebSocketListener(this);

    private long lastActivity = System.currentTimeMillis();

    public WebSocketSearcherAdapter(String url, long connectTimeout,
                                    long responseTimeout, ConnectivityManager connectivityManager) {
        this.url = url;
        this.responseTimeout = responseTimeout;
        this.connectTimeout = connectTimeout;
        this.connectivityManager = connectivityManager;
        options.setSocketConnectTimeout((int) connectTimeout);
    }

    public boolean connect() {
        boolean status = false;
        // Do not try connect if no connection available
        if (connectivityManager.getActiveNetworkInfo() != null) {
            try {
                connection = new WebSocketConnection();
                // Because this thread holds the lock on the new connection before connecting,
                // onOpen's notifyAll cannot run until wait releases it, so the wake-up is not
                // lost; wait ends on that notify or after connectTimeout.
                synchronized (connection) {
                    connection.connect(url, handler, options);
                    connection.wait(connectTimeout);
                }
            } catch (Exception ex) {
                CoreLog.errorWithThrowable("Can't establish connection for " + url, ex);
                connection = null;
            }
            // After a wait that timed out, connection stays set but unconnected, so false is
            // returned and the next send calls connect again.
            status = connection != null && connection.isConnected();
        }
        return status;
    }

    @Override
    public void disconnect() {
        if (connection != null && connection.isConnected()) {
            try {
                // The server is sent DISCONNECT, gzipped like any other message, before the socket
                // closes; a failed send is only logged, and the socket still closes.
                connection.sendBinaryMessage(GzipUtil.compress("DISCONNECT".getBytes()));
            } catch (IOException ex) {
                CoreLog.errorWithThrowable("Can't send disconnect message", ex);
            }
            connection.disconnect();
        }
        connection = null;
    }

    @Override
    public Markup search(Markup markup) {
        try {
            if (System.currentTimeMillis() - lastActivity > 60000L) {
                disconnect();
            }
            markup = sendAndAwait(markup);
        } catch (TimeoutException ex) {
            CoreLog.errorWithThrowable("Websocket request timeout", ex);
        } catch (Exception ex) {
            CoreLog.errorWithThrowable("Error while sending data", ex);
        }
        return markup;
    }

    private Markup sendAndAwait(Markup markup) throws IOException, InterruptedException, TimeoutException {
        final byte[] data = GzipUtil.compress(Markup.GSON.toJson(markup).getBytes());
        boolean connected = connection != null && connection.isConnected();
        // connect runs only when not already connected, and connection is checked again because
        // onClose may have cleared it in the meantime.
        if (connected || connect() && connection != null) {
            connection.sendBinaryMessage(data);
            Markup response;
            // Skip responses that belong to other requests
            do {
                // Each poll waits the full responseTimeout anew, so foreign replies stretch the
                // total: with 2000 ms, one foreign reply after 1500 ms followed by silence gives
                // about 3500 ms before the timeout.
                response = responses.poll(responseTimeout, TimeUnit.MILLISECONDS);
            } while (response != null && !response.source.equals(markup.source));

            if (response == null) {
                throw new TimeoutException();
            } else {
                lastActivity = System.currentTimeMillis();
                markup = response;
            }
        }
        return markup;
    }
}
