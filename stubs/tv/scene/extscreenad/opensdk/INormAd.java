// Stand-in for the scene ad SDK's loaded ad (see SceneAdSDK); the stand-in never loads one.
package tv.scene.extscreenad.opensdk;

import android.view.View;
import android.view.ViewGroup;

public interface INormAd {

    View getAdView();

    boolean hasClick();

    void startPlay(ViewGroup container);

    void pauseAdPlay();

    void resumeAdPlay();

    void clickView();

    void release();
}
