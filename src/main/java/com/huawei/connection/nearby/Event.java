/*
 * Wraps one int event type so the service can hand it to a client across processes; the whole
 * parcel is that single int.
 */
package com.huawei.connection.nearby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event of the near-field service to its client, named by its type (3200 service died, 4001
 * bound, 4002 unbound).
 */
public class Event implements Parcelable {
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    private final int eventType;

    public Event(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Used by CREATOR; reads back the single int that writeToParcel wrote.
     */
    protected Event(Parcel in) {
        this.eventType = in.readInt();
    }

    /**
     * HiSightEventListener restarts listening when this returns 4001.
     */
    public int getEventType() {
        return eventType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
    }
}
