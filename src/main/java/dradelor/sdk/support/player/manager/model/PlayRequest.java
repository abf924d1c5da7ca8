package dradelor.sdk.support.player.manager.model;

import java.util.Map;

/**
 * A play call from JS: the media id and the call's data, which a player reads as the extra.
 */
public class PlayRequest extends MediaModel {

    private PlayRequest(Builder builder) {
        super(builder.id, builder.data);
    }

    public static class Builder {
        private String id;
        private Map<String, Object> data;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setData(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public PlayRequest build() {
            return new PlayRequest(this);
        }
    }
}
