package com.MelvaLor.Apollo.util;

/**
 * What the device's hardware decoder can play; 0 means not known.
 */
public class HwCodecSupportInfo {
    private int mMaxWidth;
    private int mMaxHeight;

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }
}
