package dradelor.sdk.support.module;

import android.content.Context;

import dradelor.sdk.support.IEsTraceable;

/**
 * A native module for JS apps. It is created once and initialised with the application context;
 * JS calls its public methods by name.
 */
public interface IEsModule extends IEsTraceable {

    void init(Context context);

    void destroy();
}
