package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

/**
 * Remote control motion event.
 *
 */
public class RemoteCtrlMotionEvent extends RemoteCtrlEvent {
    /**
     * Pairs with writeToParcel, which writes type tag 1 ahead of the motion event.
     */
    public static final Parcelable.Creator<RemoteCtrlMotionEvent> CREATOR = new Parcelable.Creator<RemoteCtrlMotionEvent>() {
        public RemoteCtrlMotionEvent createFromParcel(Parcel in) {
            // Skips the type tag so the parcel is positioned at the motion event written after it.
            in.readInt();
            return new RemoteCtrlMotionEvent(in);
        }

        public RemoteCtrlMotionEvent[] newArray(int size) {
            return new RemoteCtrlMotionEvent[size];
        }
    };
    private MotionEvent motionEvent;

    private RemoteCtrlMotionEvent(Parcel in) {
        this.motionEvent = (MotionEvent) in.readParcelable(MotionEvent.class.getClassLoader());
    }

    /**
     * Create a motion event of remote control.
     *
     * @param motionEvent the motion event of remote control
     */
    public RemoteCtrlMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    /**
     * Create a motion event of remote control from the Parcel.
     *
     * @param in the Parcel of the motion event of remote control
     * @return RemoteCtrlMotionEvent
     */
    public static RemoteCtrlMotionEvent createFromParcelBody(Parcel in) {
        // Reads only the body, so the caller must have already read the type tag.
        return new RemoteCtrlMotionEvent(in);
    }

    /**
     * Describe content media of remote controll event.
     *
     * @return int
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Get the time when a remote control event creates.
     *
     * @return long
     */
    public long getEventTime() {
        // Throws NullPointerException when motionEvent is null, since the constructor and setter
        // accept null.
        return this.motionEvent.getEventTime();
    }

    /**
     * Get the motion event of remote control.
     *
     * @return MotionEvent
     */
    public MotionEvent getMotionEvent() {
        return this.motionEvent;
    }

    /**
     * Whether it can construct {@link android.view.InputEvent}.
     *
     * @return boolean
     */
    @Override
    public boolean isGenricInputEvent() {
        return true;
    }

    /**
     * Set the motion event of remote control.
     *
     * @param motionEvent the motion event of remote control
     */
    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    /**
     * Flatten motion event of remote controll to the Parcel.
     *
     * @param dest the Parcel of the motion event of remote controll
     * @param flag the flag bits of the motion event of remote controll
     */
    public void writeToParcel(Parcel dest, int flag) {
        // Type tag 1 marks a motion event; it must precede the payload for the creator to skip it
        // correctly.
        dest.writeInt(1);
        dest.writeParcelable(this.motionEvent, 0);
    }
}
