/*
 * Stand-in for the AutobahnAndroid WebSocket client (not served on Maven Central): the callbacks
 * of a connection, overridden by the caller.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
