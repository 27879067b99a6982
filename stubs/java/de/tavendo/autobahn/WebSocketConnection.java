/*
 * Stand-in for the AutobahnAndroid WebSocket client (not served on Maven Central): hands on to the
 * Java-WebSocket client, which calls the handler back on its own thread.
 */
package de.tavendo.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection {
    private WebSocketClient client;

    /**
     * Starts connecting and returns at once; the handler hears onOpen when the connection is up.
     */
    public void connect(String uri, final WebSocketHandler handler, WebSocketOptions options)
            throws WebSocketException {
        try {
            client = new WebSocketClient(new URI(uri), new Draft_6455(), null,
                    options.getSocketConnectTimeout()) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    handler.onOpen();
                }

                @Override
                public void onMessage(String message) {
                }

                // Text frames are dropped in this stub, unlike AutobahnAndroid, which passes them
                // to the handler's onTextMessage.
                @Override
                public void onMessage(ByteBuffer bytes) {
                    byte[] payload = new byte[bytes.remaining()];
                    bytes.get(payload);
                    handler.onBinaryMessage(payload);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    handler.onClose(code, reason);
                }

                @Override
                public void onError(Exception ex) {
                }
            };
        } catch (URISyntaxException e) {
            throw new WebSocketException(e.getMessage());
        }
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendBinaryMessage(byte[] payload) {
        client.send(payload);
    }

    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }
}
