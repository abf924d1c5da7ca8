/*
 * Exposes a cropped-image view to script code: createView builds a bare ESCroppedImageView,
 * dispatchFunction maps named calls with positional EsArray arguments onto it, and destroy
 * releases it. Raw path and paint arrays are converted by ShapeParser before they reach the view.
 * Errors from reading arguments or calling the view are printed, not thrown.
 */
package dradelor.sdk.support.image.crop;

import android.content.Context;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.component.IEsComponent;

import drawing.ShapeParser;

public class ESCroppedImageViewComponent implements IEsComponent<ESCroppedImageView> {
    @Override
    public ESCroppedImageView createView(Context context, EsMap initProps) {
        return new ESCroppedImageView(context);
    }

    @Override
    public void destroy(ESCroppedImageView view) {
        view.release();
    }

    @Override
    public void dispatchFunction(ESCroppedImageView view, String functionName, EsArray params, EsPromise promise) {
        // Unmatched names are ignored. Only getEsInfo settles the promise; the other cases return
        // without resolving or rejecting it.
        switch(functionName) {
            case "load": {
                try {
                    // A missing or non-string entry at index 0 is caught below, and the load is
                    // skipped.
                    view.load(params.getString(0));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "draw": {
                try {
                    int left = params.getInt(0);
                    int top = params.getInt(1);
                    EsArray paths = params.getArray(2);
                    EsArray paints = params.getArray(3);
                    // draw expects left and top at indexes 0 and 1, then the path and paint arrays
                    // at 2 and 3.
                    view.draw(left, top, ShapeParser.parsePaths(paths), ShapeParser.parsePaints(paints));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "crop": {
                try {
                    int width = params.getInt(0);
                    int height = params.getInt(1);
                    int top = params.getInt(2);
                    int left = params.getInt(3);
                    EsArray paths = params.getArray(4);
                    EsArray paints = params.getArray(5);
                    // crop reads width, height, top, left in that order, so top comes before left
                    // here, unlike draw; paths and paints follow at 4 and 5.
                    view.crop(width, height, top, left, ShapeParser.parsePaths(paths), ShapeParser.parsePaints(paints));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "getEsInfo": {
                EsMap esInfo = new EsMap();
                try {
                    esInfo.pushInt("version", 3847);
                    esInfo.pushString("packageName", "dradelor.sdk.support.image");
                    esInfo.pushString("channel", "");
                    esInfo.pushString("branch", "sdk/v2.9.x");
                    esInfo.pushString("commitId", "5fdc595854dfe878941fa8f9a983de9b69b34a52");
                    esInfo.pushString("releaseTime", "2025-05-24 17:50");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // This call is outside the try, so script still gets a map holding the fields
                // pushed before any failure.
                promise.resolve(esInfo);
            }
            break;

            case "release": {
                try {
                    view.release();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;
        }
    }
}
