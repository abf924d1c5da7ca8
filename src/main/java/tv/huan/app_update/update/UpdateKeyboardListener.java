/*
 * Lets a custom dialog layout consume key-down codes by returning true.
 */
package tv.huan.app_update.update;

public interface UpdateKeyboardListener {

    boolean dispatchKeyEvent(int keyCode);
}
