/*
 * Passes an Android key event to a handler that returns a boolean result.
 */
package dradelor.sdk.support;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean dispatchKeyEvent(KeyEvent event);
}
