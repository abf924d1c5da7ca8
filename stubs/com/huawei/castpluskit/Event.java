// Stand-in for the Huawei Cast+ kit's Event parcel (com.huawei.castpluskit, a vendor SDK no
// registry serves): an event id, the base of ServiceStatusEvent.
package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {

    private final int eventId;

    public Event(int eventId) {
        this.eventId = eventId;
    }

    protected Event(Parcel in) {
        this.eventId = in.readInt();
    }

    public int getEventId() {
        return eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
    }
}
