// Stand-in for the scene ad SDK's ad manager (see SceneAdSDK): makes the ad factories, which load
// no ad.
package tv.scene.extscreenad.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import tv.scene.extscreenad.opensdk.basecallback.AbsAdListener;
import tv.scene.extscreenad.opensdk.basecallback.INormAdFactory;
import tv.scene.extscreenad.opensdk.basecallback.TVPlayCallback;

/**
 * All arguments but the listener are ignored and only onError is ever called, unlike the SDK,
 * which loads and plays the requested ad.
 */
public class AdManager {

    public static final int ERROR_NOT_INITIALIZED = 10001;
    public static final int ERROR_NO_AD = 20001;

    public INormAdFactory createAdFactory(Context context) {
        return new NoAdFactory();
    }

    private static final class NoAdFactory implements INormAdFactory {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void loadAd(AdSlot slot, AbsAdListener listener) {
            answer(listener);
        }

        @Override
        public void loadPoint(ViewGroup container, AdSlot slot, TVPlayCallback playCallback, AbsAdListener listener) {
            answer(listener);
        }

        @Override
        public void releasePoint() {
            handler.removeCallbacksAndMessages(null);
        }

        private void answer(AbsAdListener listener) {
            handler.post(() -> {
                if (SceneAdSDK.isInitialized()) {
                    listener.onError(ERROR_NO_AD, "no ad");
                } else {
                    listener.onError(ERROR_NOT_INITIALIZED, "ad sdk not initialized");
                }
            });
        }
    }
}
