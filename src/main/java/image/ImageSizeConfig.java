package image;

/**
 * Process-wide image size setting, switched from JS through AppUtilsModule.relieveImageSize.
 * When relieved, images are no longer held to a reduced decode size.
 */
public final class ImageSizeConfig {

    private static final ImageSizeConfig INSTANCE = new ImageSizeConfig();

    private volatile boolean relieved;

    private ImageSizeConfig() {
    }

    public static ImageSizeConfig get() {
        return INSTANCE;
    }

    public void relieveImageSize(boolean enable) {
        relieved = enable;
    }
}
