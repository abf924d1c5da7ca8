// Stand-in for the scene ad SDK's ad listener (see tv.scene.extscreenad.opensdk.SceneAdSDK).
package tv.scene.extscreenad.opensdk.basecallback;

import android.view.View;

import tv.scene.extscreenad.opensdk.INormAd;

public abstract class AbsAdListener {

    public abstract void onLoadAd(INormAd ad);

    public abstract void onStart(View view);

    public abstract void onComplete(View view);

    public abstract void onError(int code, String message);

    public abstract void onAdClicked(View view);

    public void onSkip() {
    }

    public void onTimeout() {
    }

    public void onUpdate(int countDownTime, int totalTime, int canExitTime) {
    }
}
