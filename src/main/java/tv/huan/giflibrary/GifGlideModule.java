/*
 * Registers a single decoder that Glide uses whenever a FrameSequenceDrawable is requested from an
 * InputStream. applyOptions leaves Glide's defaults unchanged.
 */
package tv.huan.giflibrary;

import android.content.Context;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives Glide its decoder for FrameSequenceDrawable, which GifLoader asks for with
 * as(FrameSequenceDrawable.class). Glide finds it through the GlideModule meta-data in the manifest.
 */
public class GifGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places this decoder after any decoders already registered for the same source and
        // result types.
        registry.append(InputStream.class, FrameSequenceDrawable.class, new FrameSequenceDecoder());
    }

    /** Decodes a GIF or WebP stream to a FrameSequenceDrawable; other data gives no result. */
    static final class FrameSequenceDecoder implements ResourceDecoder<InputStream, FrameSequenceDrawable> {

        @Override
        public boolean handles(InputStream source, Options options) {
            // Accepts every stream; decode returns null for data it cannot read, which tells Glide
            // this decoder produced nothing.
            return true;
        }

        @Override
        public Resource<FrameSequenceDrawable> decode(InputStream source, int width, int height, Options options)
                throws IOException {
            FrameSequence sequence = FrameSequence.decodeStream(source);
            if (sequence == null) {
                return null;
            }
            FrameSequenceDrawable drawable = new FrameSequenceDrawable(sequence);
            return new Resource<FrameSequenceDrawable>() {
                @Override
                public Class<FrameSequenceDrawable> getResourceClass() {
                    return FrameSequenceDrawable.class;
                }

                @Override
                public FrameSequenceDrawable get() {
                    return drawable;
                }

                @Override
                public int getSize() {
                    // Reports 4 bytes per pixel of one frame: 200×100 pixels give 80000.
                    return sequence.getWidth() * sequence.getHeight() * 4;
                }

                @Override
                public void recycle() {
                    // Glide calls this when it releases the resource, so the drawable is destroyed
                    // here and must not be drawn afterwards.
                    drawable.destroy();
                }
            };
        }
    }
}
