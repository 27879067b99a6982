/*
 * Stand-in for the AutobahnAndroid WebSocket client (not served on Maven Central): the options the
 * searchers set.
 */
package de.tavendo.autobahn;

public class WebSocketOptions {
    private int socketConnectTimeout;

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }
}
