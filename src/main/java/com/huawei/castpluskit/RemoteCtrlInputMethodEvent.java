/*
 * Remote-control event that carries an input-method update: an input type, content bytes, a focus
 * byte and two cursor points, sent between processes as a Parcelable. writeToParcel writes a
 * leading int before the fields. CREATOR reads and discards that int, while createFromParcelBody
 * starts directly at the fields for callers that have already read it. Field order in
 * writeToParcel and in the Parcel constructor must match exactly, or every later field is misread.
 */
package com.huawei.castpluskit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拉边输入法事件 {@link RemoteCtrlInputMethodEvent}
 */
public class RemoteCtrlInputMethodEvent extends RemoteCtrlEvent {
    public static final Parcelable.Creator<RemoteCtrlInputMethodEvent> CREATOR = new Parcelable.Creator<RemoteCtrlInputMethodEvent>() {
        @Override
        public RemoteCtrlInputMethodEvent createFromParcel(Parcel source) {
            // Skips the leading int from writeToParcel; without this, every field would be read
            // one int early.
            source.readInt();

            return new RemoteCtrlInputMethodEvent(source);
        }

        @Override
        public RemoteCtrlInputMethodEvent[] newArray(int size) {
            return new RemoteCtrlInputMethodEvent[size];
        }
    };;;
    /** 输入法内容 */
    public static final int INPUT_TYPE_CONTENT = 0;
    /** 输入法聚焦状态 */
    public static final int INPUT_TYPE_FOCUS = 1;

    /** 输入法类型 {@link #INPUT_TYPE_CONTENT}{@link #INPUT_TYPE_FOCUS} */
    private int mInputType;

    /** 输入法内容 */
    private byte[] mInputContents;

    /** 输入法聚焦状态 */
    private byte mFocusStat;

    /** 拉边输入法位置X1 */
    private double mCursorX1;

    /** 拉边输入法位置Y1 */
    private double mCursorY1;

    /** 拉边输入法位置X2 */
    private double mCursorX2;

    /** 拉边输入法位置Y2 */
    private double mCursorY2;

    /**
     * The other fields keep Java defaults: null content, zero focus and cursors at 0.0. Parcel
     * writes null content as a null array, and createByteArray reads it back as null.
     */
    public RemoteCtrlInputMethodEvent(int inputType) {
        mInputType = inputType;
    }

    /**
     * Expects the parcel to be positioned just after the leading int.
     */
    public static RemoteCtrlInputMethodEvent createFromParcelBody(Parcel in) {
        return new RemoteCtrlInputMethodEvent(in);
    }

    private RemoteCtrlInputMethodEvent(Parcel in) {
        mInputType = in.readInt();
        mInputContents = in.createByteArray();
        mFocusStat = in.readByte();
        mCursorX1 = in.readDouble();
        mCursorY1 = in.readDouble();
        mCursorX2 = in.readDouble();
        mCursorY2 = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return double
     */
    public double getCursorX1() {
        return mCursorX1;
    }

    /**
     * @return double
     */
    public double getCursorX2() {
        return mCursorX2;
    }

    /**
     * @return double
     */
    public double getCursorY1() {
        return mCursorY1;
    }

    /**
     * @return double
     */
    public double getCursorY2() {
        return mCursorY2;
    }

    /**
     * @return long
     */
    @Override
    public long getEventTime() {
        // Returns the time of each call rather than a stored creation time, so two calls can
        // return different values.
        return System.currentTimeMillis();
    }

    /**
     * @return byte
     */
    public byte getFocusStat() {
        return mFocusStat;
    }

    /**
     * @return byte[]
     */
    public byte[] getInputContent() {
        return mInputContents;
    }

    /**
     * @return int
     */
    public int getInputType() {
        return mInputType;
    }

    @Override
    public boolean isGenricInputEvent() {
        return false;
    }

    public void setCursorX1(double cursorX1) {
        mCursorX1 = cursorX1;
    }

    public void setCursorX2(double cursorX2) {
        mCursorX2 = cursorX2;
    }

    public void setCursorY1(double cursorY1) {
        mCursorY1 = cursorY1;
    }

    public void setCursorY2(double cursorY2) {
        mCursorY2 = cursorY2;
    }

    public void setFocusStat(byte focusStat) {
        mFocusStat = focusStat;
    }

    public void setInputContent(byte[] content) {
        // Stores a copy, so later changes to the caller's array don't alter the event; null
        // content throws NullPointerException.
        mInputContents = new byte[content.length];
        System.arraycopy(content, 0, mInputContents, 0, content.length);
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written ahead of the fields and consumed by CREATOR; its value is the same for every
        // instance.
        int size = 4;
        dest.writeInt(size);

        dest.writeInt(mInputType);
        dest.writeByteArray(mInputContents);
        dest.writeByte(mFocusStat);
        dest.writeDouble(mCursorX1);
        dest.writeDouble(mCursorY1);
        dest.writeDouble(mCursorX2);
        dest.writeDouble(mCursorY2);
    }

}
