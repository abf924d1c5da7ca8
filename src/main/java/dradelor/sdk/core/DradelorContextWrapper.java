/*
 * Adds no behaviour to ContextWrapper; each call is delegated to the base Context passed in.
 */
package dradelor.sdk.core;

import android.content.Context;
import android.content.ContextWrapper;

public class DradelorContextWrapper extends ContextWrapper {

    public DradelorContextWrapper(Context base) {
        super(base);
    }
}
