/*
 * Stand-in for the AutobahnAndroid WebSocket client (not served on Maven Central): a connect that
 * can't start.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
