/*
 * Forwards every WebSocketHandler call directly to the static EsWebSocketService.instance. Each
 * method reads that field into a local once, so the null check and the call use the same instance.
 * When no instance exists, connect, disconnect, send and sendPing do nothing and isConnected
 * reports false.
 */
package dradelor.sdk.support.websocket.brigde;

import dradelor.sdk.support.websocket.EsWebSocketService;
import dradelor.sdk.support.websocket.WebSocketListener;
import dradelor.sdk.support.websocket.WebSocketHandler;

public class ServiceWebSocketHandler implements WebSocketHandler {
    @Override
    public void connect(String url, WebSocketListener listener) {
        EsWebSocketService service = EsWebSocketService.instance;
        if (service != null) {
            service.connect(url, listener);
        }
    }

    @Override
    public void disconnect(int socketId) {
        EsWebSocketService service = EsWebSocketService.instance;
        if (service != null) {
            service.disconnect(socketId);
        }
    }

    @Override
    public boolean isConnected(int socketId) {
        EsWebSocketService service = EsWebSocketService.instance;
        if (service != null) {
            return service.isConnected(socketId);
        }
        // With no running service, no socket is reported as connected, whatever its id.
        return false;
    }

    @Override
    public void send(int socketId, String message) {
        EsWebSocketService service = EsWebSocketService.instance;
        if (service != null) {
            service.send(socketId, message);
        }
    }

    @Override
    public void sendPing(int socketId) {
        EsWebSocketService service = EsWebSocketService.instance;
        if (service != null) {
            service.sendPing(socketId);
        }
    }
}
