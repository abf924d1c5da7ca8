package dradelor.sdk.core;

/**
 * Theme (style) resource ids. Only DradeLorDialogTheme is set in the static block.
 */
public final class StyleIds {

    //透明主题
    public final static int DradeLorTransparent = 2131755176;
    //dialog主题
    public final static int DradeLorDialogTheme;

    public final static int DradeLorDarkTheme = 2131755174;

    public final static int DradeLorAppStartWithImageBackground = 2131755173;
    public final static int DradeLorAppStartWithColorBackground = 2131755172;

    static {
        DradeLorDialogTheme = 2131755175;
    }
}
