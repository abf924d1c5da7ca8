// Stand-in for the scene ad SDK's init settings (see SceneAdSDK).
package tv.scene.extscreenad.opensdk;

/**
 * Setters drop their arguments here; the SDK's config keeps them.
 */
public class SceneAdConfig {

    private SceneAdConfig() {
    }

    public static class Builder {
        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setOpenLog(boolean openLog) {
            return this;
        }

        public Builder setDebugUrl(boolean debugUrl) {
            return this;
        }

        public Builder setManufacture(String manufacture) {
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            return this;
        }

        public SceneAdConfig builder() {
            return new SceneAdConfig();
        }
    }
}
