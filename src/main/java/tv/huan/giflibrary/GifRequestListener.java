/*
 * Glide listener that puts a decoded frame sequence into the view itself, with a fixed loop
 * behavior, and sets the view's layer type around loading.
 */
package tv.huan.giflibrary;

import android.os.Build;
import android.support.rastermill.FrameSequenceDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class GifRequestListener implements RequestListener<FrameSequenceDrawable> {

    /**
     * The initializer value is always replaced by the constructor argument.
     */
    private int loopBehavior = 3;

    public GifRequestListener(int loopBehavior) {
        this.loopBehavior = loopBehavior;
    }

    @Override
    public boolean onResourceReady(FrameSequenceDrawable resource, Object model, Target<FrameSequenceDrawable> target, DataSource dataSource, boolean isFirstResource) {
        // The cast assumes the request was started with into(ImageView), as GifLoader does; any
        // other target fails here with ClassCastException.
        ImageView imageView = (ImageView) ((ImageViewTarget) target).getView();
        if (11 <= Build.VERSION.SDK_INT) {
            // setLayerType exists only from API 11, hence the version check; the view switches to
            // software rendering before the drawable is set.
            imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
        // Builds a second drawable over the decoded frame sequence, and the loop behavior is set
        // on that instance.
        FrameSequenceDrawable frameSequenceDrawable = new FrameSequenceDrawable(resource.getFramSequence());
        frameSequenceDrawable.setLoopBehavior(loopBehavior);
        imageView.setImageDrawable(frameSequenceDrawable);
        // Returning true tells Glide the resource is handled, so Glide does not also place its own
        // drawable into the view.
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<FrameSequenceDrawable> target, boolean isFirstResource) {
        ImageView imageView = (ImageView) ((ImageViewTarget) target).getView();
        if (11 <= Build.VERSION.SDK_INT) {
            imageView.setLayerType(ImageView.LAYER_TYPE_NONE, null);
        }
        // Returning false lets Glide go on with its default failure handling for the target after
        // the layer type is reset.
        return false;
    }
}
