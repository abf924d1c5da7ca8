/*
 * Mutable holder for a privacy-policy answer that is delivered as an EventBus event. Its setters
 * return this, so a state can be built and posted in one expression.
 */
package com.jalrevio.runtime.interceptors;

public class PolicyState {
    /**
     * state defaults to 0, so a new instance reads as idle. Rejected has no query method and
     * answers false to all three checks.
     */
    private int state;
    private int stateIdle = 0;
    private int statePending = 1;
    private int stateAgreed = 2;
    private int stateRejected = 3;

    public boolean isAgreed() {
        return state == stateAgreed;
    }

    public boolean isIdle() {
        return state == stateIdle;
    }

    public boolean isPending() {
        return state == statePending;
    }

    public PolicyState setAgreed() {
        state = stateAgreed;
        return this;
    }

    public PolicyState setRejected() {
        state = stateRejected;
        return this;
    }

    public PolicyState setIdle() {
        state = stateIdle;
        return this;
    }

    public PolicyState setPending() {
        state = statePending;
        return this;
    }
}
