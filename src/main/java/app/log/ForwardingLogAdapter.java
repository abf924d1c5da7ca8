/*
 * Logs the way the default adapter does, then passes each line to every LogCallback registered in
 * EsContext. When that set is null, only the default logging happens.
 */
package app.log;

import com.tencent.mtt.hippy.adapter.DefaultLogAdapter;

import dradelor.sdk.core.internal.EsContext;

import java.util.Set;

public class ForwardingLogAdapter extends DefaultLogAdapter {

    @Override
    public void log(String source, String message) {
        super.log(source, message);
        Set<LogCallback> logCallbacks = EsContext.get().getLogCallbacks();
        if (logCallbacks == null) {
            return;
        }
        for (LogCallback cback : logCallbacks) {
            cback.log(source, message);
        }
    }

}
