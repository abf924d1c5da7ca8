package dradelor.sdk.support.component;

import android.content.Context;
import android.view.View;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsTraceable;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

/**
 * A native view component for JS apps: creates its view, runs the functions JS calls on a view,
 * and releases the view.
 */
public interface IEsComponent<V extends View> extends IEsTraceable {

    V createView(Context context, EsMap initProps);

    void dispatchFunction(V view, String functionName, EsArray params, EsPromise promise);

    void destroy(V view);
}
