// Stand-in for the scene ad SDK's countdown listener (see tv.scene.extscreenad.opensdk.SceneAdSDK):
// seconds left, total seconds and seconds until the ad may be left.
package tv.scene.extscreenad.opensdk.basecallback;

public interface ICountDownListener {

    void onUpdate(int currentSeconds, int durationSeconds, int canExitSeconds);
}
