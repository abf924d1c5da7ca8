// Stand-in for the scene ad SDK's stored image info (see tv.scene.extscreenad.opensdk.SceneAdSDK);
// the ad beans only carry it.
package tv.scene.extscreenad.opensdk.util;

public class PrefsStore {
}
