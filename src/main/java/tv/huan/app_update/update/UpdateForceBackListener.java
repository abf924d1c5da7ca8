/*
 * Called by UpdateDialog on back or escape when isforce is 1.
 */
package tv.huan.app_update.update;

public interface UpdateForceBackListener {

    /**
     * 强制升级回调按键返回
     */
    void onForceKeyCodeBack();
}
