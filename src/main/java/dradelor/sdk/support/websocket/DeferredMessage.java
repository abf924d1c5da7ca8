/*
 * Holds the listener, socket id and text of a message that WebSocketModule queues with
 * AppStateMonitor while the app is in the background.
 */
package dradelor.sdk.support.websocket;

import common.AppStateMonitor;

public final class DeferredMessage implements AppStateMonitor.Task2 {
    public final WebSocketListener listener;
    public final int id;
    public final String message;

    public DeferredMessage(WebSocketListener listener, int id, String message) {
        this.listener = listener;
        this.id = id;
        this.message = message;
    }
}
