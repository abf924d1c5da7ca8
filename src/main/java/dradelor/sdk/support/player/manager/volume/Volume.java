/*
 * Immutable left and right channel volume, made only through Builder, whose setters return the
 * builder so calls can be chained.
 */
package dradelor.sdk.support.player.manager.volume;

public class Volume implements IVolume {

    private final float leftVolume;
    private final float rightVolume;

    /**
     * The values are copied from the builder when build runs, so later setter calls on the same
     * builder leave an already built Volume unchanged.
     */
    private Volume(Builder builder) {
        this.leftVolume = builder.leftVolume;
        this.rightVolume = builder.rightVolume;
    }

    @Override
    public float getLeftVolume() {
        return leftVolume;
    }

    @Override
    public float getRightVolume() {
        return rightVolume;
    }

    @Override
    public String toString() {
        return "Volume{left=" + leftVolume + ", right=" + rightVolume + "}";
    }

    /**
     * Both channels are at full volume unless set.
     */
    public static class Builder {
        private float leftVolume = 1.0f;
        private float rightVolume = 1.0f;

        /**
         * Any float is accepted and stored as given.
         */
        public Builder setLeftVolume(float leftVolume) {
            this.leftVolume = leftVolume;
            return this;
        }

        public Builder setRightVolume(float rightVolume) {
            this.rightVolume = rightVolume;
            return this;
        }

        public IVolume build() {
            return new Volume(this);
        }
    }
}
