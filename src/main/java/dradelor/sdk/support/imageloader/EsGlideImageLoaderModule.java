/*
 * Script-facing module for Glide-based image loading: init stores the Context that later calls
 * use, clearDiskCache empties Glide's disk cache, and the YUV-detect pair sets and reads a flag on
 * the shared loader from EsContext. The YUV-detect calls act only when that loader is a
 * GlideImageLoader.
 */
package dradelor.sdk.support.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsInfo;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

import loader.ImageLoader;

import glideloader.GlideImageLoader;

public class EsGlideImageLoaderModule implements IEsModule, IEsInfo {
    private Context mContext;

    @Override
    public void destroy() {
    }

    @Override
    public void getEsInfo(EsPromise promise) {
        EsMap esInfo = new EsMap();
        promise.resolve(esInfo);
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    public void clearDiskCache() {
        // Does nothing before init has run. Glide requires clearDiskCache to run off the main
        // thread.
        if (mContext == null) {
            return;
        }
        Glide.get(mContext).clearDiskCache();
    }

    public void openYUVDetect(boolean open) {
        if (L.DEBUG) {
            L.logD("openYUVDetect: " + open);
        }

        ImageLoader imageLoader = EsContext.get().getImageLoader();
        if (imageLoader instanceof GlideImageLoader) {
            ((GlideImageLoader) imageLoader).setYuvDetect(mContext, open);
        }
    }

    public void isOpenYUVDetect(EsPromise promise) {
        ImageLoader imageLoader = EsContext.get().getImageLoader();
        // Any other loader type rejects the promise, whereas openYUVDetect simply does nothing.
        if (imageLoader instanceof GlideImageLoader) {
            promise.resolve(((GlideImageLoader) imageLoader).isYuvDetectEnabled());
        } else {
            promise.reject("非EsGlideImageLoader");
        }
    }
}
