package com.jalrevio.runtime.dlna.bean;

/**
 * A cast screen event posted on EventBus; its code is one of EventCode.
 */
public class EventMessage {

    private final int code;

    public EventMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
