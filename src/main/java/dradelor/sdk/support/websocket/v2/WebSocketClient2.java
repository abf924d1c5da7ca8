package dradelor.sdk.support.websocket.v2;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import dradelor.sdk.support.websocket.WebSocketHandler;
import dradelor.sdk.support.websocket.WebSocketListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The WebSocket client that EsWebSocketService keeps alive: any number of sockets at once, each
 * addressed by the id it gets on connect (delivered to onOpened, or to onConnectError when the
 * connection fails). Built on AndroidAsync, whose sockets send pings and report pongs. Callbacks
 * come on AndroidAsync's thread. A socket that closes without an error reports code 1000; one that
 * ends with an error reports 1006 (abnormal closure) and the error's text.
 */
public class WebSocketClient2 implements WebSocketHandler {

    private static final String TAG = "--==>";

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();

    @Override
    public void connect(String url, WebSocketListener listener) {
        final int id = nextId.getAndIncrement();
        AsyncHttpClient.getDefaultInstance().websocket(url, (String) null, (ex, socket) -> {
            if (ex != null) {
                Log.w(TAG, "WebSocketClient2 connect " + url + " failed", ex);
                listener.onConnectError(id, String.valueOf(ex.getMessage()));
                return;
            }
            sockets.put(id, socket);
            socket.setStringCallback(message -> listener.onMessage(id, message));
            socket.setPingCallback(socket::pong);
            socket.setPongCallback(payload -> listener.onPong(id));
            socket.setClosedCallback(error -> {
                sockets.remove(id);
                listener.onDisconnect(id, error == null ? 1000 : 1006,
                        error == null ? "" : String.valueOf(error.getMessage()));
            });
            listener.onOpened(id);
        });
    }

    @Override
    public void disconnect(int socketId) {
        WebSocket socket = sockets.get(socketId);
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void send(int socketId, String message) {
        WebSocket socket = sockets.get(socketId);
        if (socket != null) {
            socket.send(message);
        }
    }

    @Override
    public void sendPing(int socketId) {
        WebSocket socket = sockets.get(socketId);
        if (socket != null) {
            socket.ping("");
        }
    }

    @Override
    public boolean isConnected(int socketId) {
        WebSocket socket = sockets.get(socketId);
        return socket != null && socket.isOpen();
    }
}
