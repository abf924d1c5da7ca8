package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;

/**
 * Remote control key code event.
 *
 */
public class RemoteCtrlKeyEvent extends RemoteCtrlEvent {
    /**
     * Pairs with writeToParcel, which writes the type tag 2 before the key event; the creator must
     * consume that tag first.
     */
    public static final Parcelable.Creator<RemoteCtrlKeyEvent> CREATOR = new Parcelable.Creator<RemoteCtrlKeyEvent>() {
        public RemoteCtrlKeyEvent createFromParcel(Parcel in) {
            // Skips the leading type tag that writeToParcel emits, so the constructor starts at
            // the key event itself.
            in.readInt();
            return new RemoteCtrlKeyEvent(in);
        }

        public RemoteCtrlKeyEvent[] newArray(int size) {
            return new RemoteCtrlKeyEvent[size];
        }
    };
    private KeyEvent keyEvent;

    private RemoteCtrlKeyEvent(Parcel in) {
        this.keyEvent = (KeyEvent) in.readParcelable(KeyEvent.class.getClassLoader());
    }

    /**
     * Create a remote control key code event.
     *
     * @param keyEvent key code
     */
    public RemoteCtrlKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    /**
     * Create a remote control event from Parcel.
     *
     * @param in the Parcel of event
     * @return RemoteCtrlKeyEvent
     */
    public static RemoteCtrlKeyEvent createFromParcelBody(Parcel in) {
        // Expects the type tag to be already consumed by the caller; passing a parcel still
        // positioned at the tag would misread it as the key event.
        return new RemoteCtrlKeyEvent(in);
    }

    /**
     * Describe content media.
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
        // Throws NullPointerException when keyEvent is null, which the public constructor and
        // setter both allow.
        return this.keyEvent.getEventTime();
    }

    /**
     * Get the description of a key event.
     *
     * @return KeyEvent
     */
    public KeyEvent getKeyEvent() {
        return this.keyEvent;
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
     * Set the description of a key event.
     *
     * @param keyEvent key code
     */
    public void setKeyEvent(KeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    /**
     * Flatten remote controll event to the Parcel.
     *
     * @param dest the Parcel of the key code event
     * @param flag the flag bits of the key code event
     */
    public void writeToParcel(Parcel dest, int flag) {
        // Type tag 2 marks a key event; the creator and createFromParcelBody readers rely on it
        // coming before the payload.
        dest.writeInt(2);
        dest.writeParcelable(this.keyEvent, 0);
    }
}
