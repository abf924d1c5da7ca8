/*
 * Loads an image from a URL into this view with Glide and reports the outcome through a two-method
 * listener. The listener is optional, and Glide still handles placing the image, or failing to, on
 * the view itself.
 */
package tv.huan.app_update.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * An ImageView that loads its picture from a URL and tells the caller whether it came.
 */
public class ContentImageView extends ImageView {

    public interface ImgLoadListener {
        void error();

        void success();
    }

    public ContentImageView(Context context) {
        super(context);
    }

    public ContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An empty URL counts as a failed load. The listener may be null.
     */
    public void setImageURL(String url, ImgLoadListener listener) {
        // Glide is not called for an empty URL, so the view keeps whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.error();
            }
            return;
        }
        // Glide.with(this) ties the request to this view's lifecycle, and into(this) replaces any
        // earlier request for the same view.
        Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                @NonNull Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.error();
                        }
                        // Returning false lets Glide continue its normal failure handling, such as
                        // showing an error drawable if one was set.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model,
                                                   Target<Drawable> target, @NonNull DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (listener != null) {
                            listener.success();
                        }
                        // false again, so Glide still puts the drawable into the view after
                        // success is called.
                        return false;
                    }
                })
                .into(this);
    }
}
