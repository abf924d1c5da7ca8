/*
 * Loads an animated image from a URL string into an ImageView through Glide, requesting it as a
 * FrameSequenceDrawable.
 */
package tv.huan.giflibrary;

import android.content.Context;
import android.net.Uri;
import android.support.rastermill.FrameSequenceDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GifLoader {

    public static void loadGif(final Context context, final String gifUrl, final ImageView imageView, int loopBehavior) {
        loadGifWithSize(context, gifUrl, imageView, loopBehavior, -1, -1);
    }

    public static void loadGifWithSize(final Context context, final String gifUrl, final ImageView imageView, int loopBehavior, final int placeHolderResId, final int errResId) {
        // A null gifUrl throws NullPointerException in Uri.parse before Glide is reached.
        Uri uri = Uri.parse(gifUrl);
        // GifRequestListener takes over display on success and applies the given loop behavior to
        // what it shows.
        Glide.with(context).
                as(FrameSequenceDrawable.class).
                listener(new GifRequestListener(loopBehavior)).
                load(uri).
                into(imageView);
    }
}
