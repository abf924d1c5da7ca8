/*
 * Extends Event with a status message and makes it Parcelable. writeToParcel writes the base Event
 * fields first and then the message, and the Parcel constructor reads them in the same order
 * through super(in), so the two must change together.
 */
package com.huawei.connection.nearby;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStatusEvent extends Event {
    /**
     * The raw creator's createFromParcel and newArray forward to the typed helpers, so callers get
     * ServiceStatusEvent instances and arrays.
     */
    public static final Parcelable.Creator<ServiceStatusEvent> CREATOR = new Parcelable.Creator() {
        public ServiceStatusEvent createFromParcelTyped(Parcel parcelTyped) {
            return new ServiceStatusEvent(parcelTyped);
        }

        public ServiceStatusEvent[] newArrayTyped(int size) {
            return new ServiceStatusEvent[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.createFromParcelTyped(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newArrayTyped(size);
        }
    };
    private String statusMessage;

    protected ServiceStatusEvent(Parcel in) {
        super(in);
        // Read after the Event fields to match the order in writeToParcel; it may be null.
        this.statusMessage = in.readString();
    }

    public ServiceStatusEvent(int eventType, String message) {
        super(eventType);
        this.statusMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.statusMessage);
    }
}
