package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Remote control virtual key event.
 *
 */
public class RemoteCtrlVirtualKeyEvent extends RemoteCtrlEvent {
    /**
     * Action codes are not in numeric order here: RECENT_APP is 2 and QUICK_SETTING is 3.
     */
    public static final int ACTION_BACK = 0;
    public static final int ACTION_HOME = 1;
    public static final int ACTION_QUICK_SETTING = 3;
    public static final int ACTION_RECENT_APP = 2;
    public static final Parcelable.Creator<RemoteCtrlVirtualKeyEvent> CREATOR = new Parcelable.Creator<RemoteCtrlVirtualKeyEvent>() {
        public RemoteCtrlVirtualKeyEvent createFromParcel(Parcel in) {
            // Discards the type tag, leaving action, x and y to be read in the order writeToParcel
            // wrote them.
            in.readInt();
            return new RemoteCtrlVirtualKeyEvent(in);
        }

        public RemoteCtrlVirtualKeyEvent[] newArray(int size) {
            return new RemoteCtrlVirtualKeyEvent[size];
        }
    };
    private int mAction;
    private double mCoordinateX;
    private double mCoordinateY;

    /**
     * Create Remote control virtual key event.
     *
     * @param action the action mode of virtual key event
     */
    public RemoteCtrlVirtualKeyEvent(int action) {
        // Coordinates default to 0.0 when only an action is given.
        this.mAction = action;
        this.mCoordinateX = 0.0;
        this.mCoordinateY = 0.0;
    }

    /**
     * Field read order must match writeToParcel: action, then x, then y.
     */
    private RemoteCtrlVirtualKeyEvent(Parcel in) {
        this.mAction = in.readInt();
        this.mCoordinateX = in.readDouble();
        this.mCoordinateY = in.readDouble();
    }

    /**
     * Create Remote control virtual key event.
     *
     * @param action the action mode of virtual key event
     * @param coordinateX the x-axis position of virtual key event
     * @param coordinateY the y-axis position of virtual key event
     */
    public RemoteCtrlVirtualKeyEvent(int action, double coordinateX, double coordinateY) {
        this.mAction = action;
        this.mCoordinateX = coordinateX;
        this.mCoordinateY = coordinateY;
    }

    /**
     * Create a remote control event from Parcel.
     *
     * @param in the Parcel of event
     * @return RemoteCtrlVirtualKeyEvent
     */
    public static RemoteCtrlVirtualKeyEvent createFromParcelBody(Parcel in) {
        return new RemoteCtrlVirtualKeyEvent(in);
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
     * Get the action of virtual key.
     *
     * @return int
     */
    public int getAction() {
        return this.mAction;
    }

    /**
     * Get the time when a remote control event creates.
     *
     * @return long
     */
    public long getEventTime() {
        // Returns the current wall-clock time on every call rather than a stored creation time, so
        // two calls on one event differ.
        return System.currentTimeMillis();
    }

    /**
     * Get the x-axis position of virtual key event.
     *
     * @return double
     */
    public double getX() {
        return this.mCoordinateX;
    }

    /**
     * Get the y-axis position of virtual key event.
     *
     * @return double
     */
    public double getY() {
        return this.mCoordinateY;
    }

    /**
     * Whether it can construct {@link android.view.InputEvent}.
     *
     * @return boolean
     */
    @Override
    public boolean isGenricInputEvent() {
        // Unlike the key, motion and wheel events, a virtual key has no InputEvent form.
        return false;
    }

    /**
     * Set the action of virtual key.
     *
     * @param action the action mode of virtual key event
     */
    public void setActon(int action) {
        this.mAction = action;
    }

    /**
     * Set the x-axis position of virtual key event.
     *
     * @param coordinateX the x-axis position of virtual key event
     */
    public void setX(int coordinateX) {
        // Takes an int though the field is double, so fractional positions can be set only through
        // the constructor.
        this.mCoordinateX = coordinateX;
    }

    /**
     * Set the y-axis position of virtual key event.
     *
     * @param coordinateY the y-axis position of virtual key event
     */
    public void setY(int coordinateY) {
        this.mCoordinateY = coordinateY;
    }

    /**
     * Flatten remote controll virtual key event to the Parcel.
     *
     * @param dest the Parcel of remote controll virtual key event
     * @param flag the flag bits of remote controll virtual key event
     */
    public void writeToParcel(Parcel dest, int flag) {
        // Type tag 3 marks a virtual key event and precedes action, x and y.
        dest.writeInt(3);
        dest.writeInt(this.mAction);
        dest.writeDouble(this.mCoordinateX);
        dest.writeDouble(this.mCoordinateY);
    }
}
