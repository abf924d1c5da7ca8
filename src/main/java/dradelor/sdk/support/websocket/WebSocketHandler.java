/*
 * Abstracts a set of WebSocket connections addressed by integer socket id, each opened with a URL
 * and a listener.
 */
package dradelor.sdk.support.websocket;

public interface WebSocketHandler {

    void connect(String url, WebSocketListener listener);

    void disconnect(int socketId);

    void send(int socketId, String message);

    void sendPing(int socketId);

    boolean isConnected(int socketId);
}
