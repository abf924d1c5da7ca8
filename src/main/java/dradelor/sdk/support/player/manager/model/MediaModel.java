package dradelor.sdk.support.player.manager.model;

/**
 * What a player is asked to play: its id and the data that goes with it (for an ad, a Map of the
 * ad's parameters).
 */
public class MediaModel {

    private final String id;
    private final Object extra;

    public MediaModel(String id, Object extra) {
        this.id = id;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", extra=" + extra + "}";
    }
}
