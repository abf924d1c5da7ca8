package dradelor.sdk.support.rippleview;

import android.content.Context;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.component.IEsComponent;

/**
 * Adapter between script calls and RippleView: the ring colour, and starting and stopping the
 * rings. A view's rings are stopped on destroy.
 */
public class ESRippleViewComponent implements IEsComponent<RippleView> {
    @Override
    public RippleView createView(Context context, EsMap initProps) {
        return new RippleView(context);
    }

    @Override
    public void destroy(RippleView view) {
        view.stopRipples();
    }

    @Override
    public void dispatchFunction(RippleView view, String functionName, EsArray params, EsPromise promise) {
        // Unknown function names do nothing. Failures are only printed and never reach the
        // promise, as none of these functions answers.
        switch (functionName) {
            case "init": {
                try {
                    // The colour as Color.parseColor reads it ("#RRGGBB"), then the style.
                    view.init(params.getString(0), params.getString(1));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "startRipples": {
                try {
                    view.startRipples();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "stopRipples": {
                try {
                    view.stopRipples();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;
        }
    }
}
