/*
 * Callback that receives a loaded UpdateInfo.
 */
package tv.huan.app_update.update;

public interface UpdateListener {
    void onLoadUpdateInfo(UpdateInfo updateInfo);

}
