/*
 * Callbacks one connection reports to its opener; every callback except onReady carries the socket
 * id.
 */
package dradelor.sdk.support.websocket;

public interface WebSocketListener {
    void onOpened(int id);
    void onConnect(int id, String msg);
    void onConnectError(int id, String msg);
    void onDisconnect(int id, int code, String reason);
    void onReady();
    void onPong(int id);
    void onMessage(int id, String msg);
}
