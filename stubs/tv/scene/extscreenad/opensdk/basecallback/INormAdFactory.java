// Stand-in for the scene ad SDK's ad loader (see tv.scene.extscreenad.opensdk.SceneAdSDK).
package tv.scene.extscreenad.opensdk.basecallback;

import android.view.ViewGroup;

import tv.scene.extscreenad.opensdk.AdSlot;

public interface INormAdFactory {

    void loadAd(AdSlot slot, AbsAdListener listener);

    void loadPoint(ViewGroup container, AdSlot slot, TVPlayCallback playCallback, AbsAdListener listener);

    void releasePoint();
}
