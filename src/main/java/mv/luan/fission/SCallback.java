/*
 * Declares a single no-argument callback, kept through code shrinking by @Keep.
 */
package mv.luan.fission;

import androidx.annotation.Keep;

@Keep
public
interface SCallback {
    void toTheEnd();
}
