package dradelor.sdk.core.utils;

import android.content.DialogInterface;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * An observer that lives only as long as the LifecycleOwner it watches, such as a dialog over an
 * Activity: it hands each lifecycle call to {@link LifecycleDispatcher}, which tells it that it is
 * dismissed when the owner is destroyed.
 */
public interface EsLifecycleObserver extends DefaultLifecycleObserver, DialogInterface.OnDismissListener {
}
