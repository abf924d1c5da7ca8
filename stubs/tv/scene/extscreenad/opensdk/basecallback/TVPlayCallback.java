// Stand-in for the scene ad SDK's host playback clock for point ads (see
// tv.scene.extscreenad.opensdk.SceneAdSDK).
package tv.scene.extscreenad.opensdk.basecallback;

public interface TVPlayCallback {

    int getPlayTime();
}
