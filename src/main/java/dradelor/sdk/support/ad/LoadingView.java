package dradelor.sdk.support.ad;

import android.content.Context;
import android.widget.ImageView;

import dradelor.sdk.support.component.loading.LoadingDrawable;

/**
 * The spinner the ad SDK shows while an ad loads.
 */
public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        super(context);
        setImageDrawable(new LoadingDrawable(this));
    }
}
