/*
 * Carries an event type plus a details string across a Parcel, with the Event base handling the
 * type part. The parent writes and reads its fields first and the details string follows, so the
 * Parcel constructor and writeToParcel must keep that order.
 */
package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStatusEvent extends Event {
    public static final Parcelable.Creator<ServiceStatusEvent> CREATOR = new Parcelable.Creator<ServiceStatusEvent>() {
        public ServiceStatusEvent createFromParcel(Parcel in) {
            return new ServiceStatusEvent(in);
        }

        public ServiceStatusEvent[] newArray(int size) {
            return new ServiceStatusEvent[size];
        }
    };
    private String mDetails;

    /**
     * For a caller that has already read the type from the Parcel itself, so only the details
     * string is left to read here.
     */
    protected ServiceStatusEvent(int rawType, Parcel in) {
        super(rawType);
        this.mDetails = in.readString();
    }

    protected ServiceStatusEvent(Parcel in) {
        super(in);
        this.mDetails = in.readString();
    }

    public ServiceStatusEvent(int eventType, String details) {
        super(eventType);
        this.mDetails = details;
    }

    public int describeContents() {
        return 0;
    }

    public String getDetails() {
        return this.mDetails;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mDetails);
    }
}
