package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Remote control mouse wheel  event.
 *
 */
public class RemoteCtrlWheelEvent extends RemoteCtrlEvent {
    /**
     * Direction 0 covers both down and right; 1 covers both up and left, with wheelType telling
     * the axis apart.
     */
    public static final int REMOTECTRL_WHEEL_DIRECTIOIN_DOWN_RIGHT = 0;
    public static final int REMOTECTRL_WHEEL_DIRECTIOIN_UP_LEFT = 1;
    private static final int REMOTECTRL_WHEEL_MINUS_ONE = -1;
    private static final int REMOTECTRL_WHEEL_ONE = 1;
    public static final int REMOTECTRL_WHEEL_TYPE_HORIZONTAL = 2;
    public static final int REMOTECTRL_WHEEL_TYPE_UNKNOWN = 0;
    public static final int REMOTECTRL_WHEEL_TYPE_VERTICAL = 1;
    private static final int REMOTECTRL_WHEEL_ZERO = 0;
    public static final Parcelable.Creator<RemoteCtrlWheelEvent> CREATOR = new Parcelable.Creator<RemoteCtrlWheelEvent>() {
        public RemoteCtrlWheelEvent createFromParcel(Parcel in) {
            // Skips the type tag; the fields then follow in the order wheelType, direction, time,
            // distance, x, y.
            in.readInt();
            return new RemoteCtrlWheelEvent(in);
        }

        public RemoteCtrlWheelEvent[] newArray(int size) {
            return new RemoteCtrlWheelEvent[size];
        }
    };
    private double coordinateX;
    private double coordinateY;
    private long eventTime;
    private int wheelDirection;
    private int wheelDistance;
    private int wheelType;

    /**
     * Create a remote control wheel event from a scroll motion event.
     *
     * @param event key code
     */
    public RemoteCtrlWheelEvent(MotionEvent event) {
        // A non-scroll event leaves the type UNKNOWN and every other field at its zero default.
        if (event.getAction() != MotionEvent.ACTION_SCROLL) {
            this.wheelType = REMOTECTRL_WHEEL_TYPE_UNKNOWN;
            Log.e("RemoteCtrlWheelEvent", "not wheel event");
            return;
        }
        this.eventTime = event.getEventTime();
        this.coordinateX = (double) event.getX();
        this.coordinateY = (double) event.getY();
        // Axis values are rounded, so a scroll of 0.4 becomes 0 and -0.6 becomes -1.
        int vDistance = Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL));
        int hDistance = Math.round(event.getAxisValue(MotionEvent.AXIS_HSCROLL));
        // Vertical wins only when it alone is non-zero; horizontal wins only when it alone is
        // non-zero. Both zero or both non-zero give UNKNOWN.
        if (vDistance == 0 || (hDistance != 0)) {
            if (vDistance != 0 || hDistance == 0) {
                this.wheelType = REMOTECTRL_WHEEL_TYPE_UNKNOWN;
                Log.e("RemoteCtrlWheelEvent", "distance is zero");
                return;
            }
            this.wheelType = REMOTECTRL_WHEEL_TYPE_HORIZONTAL;
            // A negative value (a scroll to the left) maps to UP_LEFT and a positive one to
            // DOWN_RIGHT; for example -3 gives direction 1 with distance 3.
            if (hDistance < 0) {
                this.wheelDirection = REMOTECTRL_WHEEL_DIRECTIOIN_UP_LEFT;
            } else {
                this.wheelDirection = REMOTECTRL_WHEEL_DIRECTIOIN_DOWN_RIGHT;
            }
            // Distance is always stored as a magnitude, with the sign carried by wheelDirection.
            this.wheelDistance = Math.abs(hDistance);
        } else {
            this.wheelType = REMOTECTRL_WHEEL_TYPE_VERTICAL;
            if (vDistance < 0) {
                this.wheelDirection = REMOTECTRL_WHEEL_DIRECTIOIN_DOWN_RIGHT;
            } else {
                this.wheelDirection = REMOTECTRL_WHEEL_DIRECTIOIN_UP_LEFT;
            }
            this.wheelDistance = Math.abs(vDistance);
        }
    }

    /**
     * Read order must mirror writeToParcel after the type tag is skipped.
     */
    protected RemoteCtrlWheelEvent(Parcel in) {
        this.wheelType = in.readInt();
        this.wheelDirection = in.readInt();
        this.eventTime = in.readLong();
        this.wheelDistance = in.readInt();
        this.coordinateX = in.readDouble();
        this.coordinateY = in.readDouble();
    }

    public static RemoteCtrlWheelEvent createFromParcelBody(Parcel in) {
        return new RemoteCtrlWheelEvent(in);
    }

    /**
     * Describe content media of remote controll event.
     *
     * @return int
     */
    public int describeContents() {
        return 0;
    }

    public double getCoordinateX() {
        return this.coordinateX;
    }

    public double getCoordinateY() {
        return this.coordinateY;
    }

    /**
     * Get the time when a remote control event creates.
     *
     * @return long
     */
    public long getEventTime() {
        return this.eventTime;
    }

    public int getWheelDirection() {
        return this.wheelDirection;
    }

    public int getWheelDistance() {
        return this.wheelDistance;
    }

    public int getWheelType() {
        return this.wheelType;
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
     * Set the x-coordinate for mouse wheel event.
     *
     * @param coordinateX the x-axis of mouse position
     */
    public void setCoordinateX(double coordinateX) {
        this.coordinateX = coordinateX;
    }

    /**
     * Set the y-coordinate for mouse wheel event.
     *
     * @param coordinateY the y-axis of mouse position
     */
    public void setCoordinateY(double coordinateY) {
        this.coordinateY = coordinateY;
    }

    /**
     * Set rotation direction for mouse wheel event.
     *
     * @param wheelDirection the rotation direction of mouse wheel
     */
    public void setWheelDirection(int wheelDirection) {
        this.wheelDirection = wheelDirection;
    }

    /**
     * Set rotation degress for mouse wheel event.
     *
     * @param wheelDistance the rotation degrees of mouse wheel
     */
    public void setWheelDistance(int wheelDistance) {
        this.wheelDistance = wheelDistance;
    }

    /**
     * Set type for mouse wheel event.
     *
     * @param wheelType the type of mouse wheel event
     */
    public void setWheelType(int wheelType) {
        this.wheelType = wheelType;
    }

    /**
     * Flatten remote controll wheel key code event to the Parcel.
     *
     * @param dest the Parcel of the wheel key code event
     * @param flag the flag bits of wheel key code event
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Type tag 5 marks a wheel event; the payload order below is fixed by the parcel
        // constructor.
        dest.writeInt(5);
        dest.writeInt(this.wheelType);
        dest.writeInt(this.wheelDirection);
        dest.writeLong(this.eventTime);
        dest.writeInt(this.wheelDistance);
        dest.writeDouble(this.coordinateX);
        dest.writeDouble(this.coordinateY);
    }
}
