package dradelor.sdk.support.ijk.base;

/**
 * A subtitle line to show now.
 */
public final class IjkTimedText {
    private final String mText;

    public IjkTimedText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
