package com.huawei.hisight.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hierarchical state machine run on a Handler. Every message goes to the current state first and,
 * while a state returns false, on to its parent. A transition requested while a message is handled
 * takes place afterwards: the states that are left exit from the innermost outwards, the states
 * that are entered enter from the outermost inwards, and messages deferred until then go back to
 * the front of the queue in their order. The creator calls start() once the states are added.
 */
public class StateMachine {
    private static final int SM_INIT = -1;
    private static final int SM_QUIT = -2;
    private static final Object SM_MARKER = new Object();

    private final String name;
    private final Handler handler;
    private final Map<State, State> parents = new HashMap<>();
    private final List<Message> deferredMessages = new ArrayList<>();
    private State initialState;
    private volatile State currentState;
    private State destState;
    private volatile boolean quitted;

    public StateMachine(Looper looper, String name) {
        this.name = name;
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    public final void addState(State state) {
        parents.put(state, null);
    }

    public final void addChildState(State child, State parent) {
        if (!parents.containsKey(parent)) {
            addState(parent);
        }
        parents.put(child, parent);
    }

    public final void setInitialState(State state) {
        initialState = state;
    }

    /**
     * The initial state is current from this call on; its enter() and its parents' run on the
     * looper before any message sent later.
     */
    public void start() {
        currentState = initialState;
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(SM_INIT, SM_MARKER));
    }

    /**
     * Stops the machine after the messages already queued: the current states then exit and later
     * messages are dropped.
     */
    public void quit() {
        handler.sendMessage(handler.obtainMessage(SM_QUIT, SM_MARKER));
    }

    public final State getCurrentState() {
        return currentState;
    }

    public final String getCurrentStateName() {
        State state = currentState;
        return state == null ? "none" : state.getName();
    }

    public String getWhatToString(int what) {
        return String.valueOf(what);
    }

    public final void transitionTo(State state) {
        destState = state;
    }

    public final void deferMessage(Message message) {
        Message copy = handler.obtainMessage();
        copy.copyFrom(message);
        deferredMessages.add(copy);
    }

    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return handler.obtainMessage(what, arg1, arg2, obj);
    }

    public final void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    public final void sendMessageDelayed(Message message, long delayMillis) {
        handler.sendMessageDelayed(message, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public final void sendCommand(int what) {
        handler.sendMessage(handler.obtainMessage(what));
    }

    public final void sendCommandWithArg(int what, int arg) {
        handler.sendMessage(handler.obtainMessage(what, arg, 0));
    }

    public final void sendCommandWithObject(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    private List<State> pathTo(State state) {
        List<State> path = new ArrayList<>();
        for (State s = state; s != null; s = parents.get(s)) {
            path.add(0, s);
        }
        return path;
    }

    private void processMessage(Message msg) {
        if (quitted) {
            return;
        }
        if (msg.obj == SM_MARKER && msg.what == SM_INIT) {
            for (State state : pathTo(currentState)) {
                state.enter();
            }
        } else if (msg.obj == SM_MARKER && msg.what == SM_QUIT) {
            List<State> path = pathTo(currentState);
            for (int i = path.size() - 1; i >= 0; i--) {
                path.get(i).exit();
            }
            quitted = true;
            currentState = null;
            deferredMessages.clear();
            return;
        } else {
            State state = currentState;
            while (state != null && !state.processMessage(msg)) {
                state = parents.get(state);
            }
            if (state == null) {
                HiSightLog.error(name, "unhandled message " + getWhatToString(msg.what) + " in " + getCurrentStateName());
            }
        }
        performTransitions();
    }

    private void performTransitions() {
        while (destState != null) {
            State dest = destState;
            destState = null;
            List<State> from = pathTo(currentState);
            List<State> to = pathTo(dest);
            int common = 0;
            while (common < from.size() && common < to.size() && from.get(common) == to.get(common)) {
                common++;
            }
            for (int i = from.size() - 1; i >= common; i--) {
                from.get(i).exit();
            }
            currentState = dest;
            for (int i = common; i < to.size(); i++) {
                to.get(i).enter();
            }
            for (int i = deferredMessages.size() - 1; i >= 0; i--) {
                handler.sendMessageAtFrontOfQueue(deferredMessages.get(i));
            }
            deferredMessages.clear();
        }
    }
}
