package com.huawei.hisight.util;

import android.os.Message;

/**
 * One state of a {@link StateMachine}. enter and exit run on the machine's looper when the machine
 * moves into or out of the state; processMessage returns true when the state handled the message,
 * false to hand it to the parent state.
 */
public class State {
    private final String owner;
    private final String name;

    public State(String owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message message) {
        return false;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return owner + "/" + name;
    }
}
