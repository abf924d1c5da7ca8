/*
 * An immutable pair of sizes in px for a player's view, embedded and full screen. There are no
 * setters, so a change means a new PlayerDimension replaces the old one.
 */
package dradelor.sdk.support.player.manager.model;

/**
 * The sizes of a player's view in px: embedded (default) and full screen.
 */
public class PlayerDimension {

    private final int defaultWidth;
    private final int defaultHeight;
    private final int fullWidth;
    private final int fullHeight;

    /**
     * Nothing is checked: zero or negative sizes are stored as given, as with PlayerConfig's unset
     * 0x0.
     */
    public PlayerDimension(int defaultWidth, int defaultHeight, int fullWidth, int fullHeight) {
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public int getFullWidth() {
        return fullWidth;
    }

    public int getFullHeight() {
        return fullHeight;
    }

    @Override
    public String toString() {
        // For example, 640x360 embedded on a 1920x1080 display prints
        // PlayerDimension{default=640x360, full=1920x1080}.
        return "PlayerDimension{default=" + defaultWidth + "x" + defaultHeight
                + ", full=" + fullWidth + "x" + fullHeight + "}";
    }
}
