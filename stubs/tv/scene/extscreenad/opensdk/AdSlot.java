// Stand-in for the scene ad SDK's ad request (see SceneAdSDK): what to load and how to show it.
package tv.scene.extscreenad.opensdk;

import android.view.View;

/**
 * Setters here drop their arguments, so the built AdSlot is empty, unlike the SDK's, which carries
 * them to the request.
 */
public class AdSlot {

    private AdSlot() {
    }

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setDisplayCountDown(boolean displayCountDown) {
            return this;
        }

        public Builder setDisplay(boolean display) {
            return this;
        }

        public Builder setCountDownView(View countDownView) {
            return this;
        }

        public Builder setExtPackageName(String extPackageName) {
            return this;
        }

        public Builder setMediaId(String mediaId) {
            return this;
        }

        public Builder setLoadingView(View loadingView) {
            return this;
        }

        public Builder setAutoRequestFocus(boolean autoRequestFocus) {
            return this;
        }

        public Builder setMute(boolean mute) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
