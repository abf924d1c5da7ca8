package dradelor.sdk.support.file.browse;

import android.content.Context;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.component.IEsComponent;

/**
 * Adapter between script calls and ESFileBrowseView, the document view of a page. A view closes
 * its document on destroy.
 */
public class ESFileBrowseViewComponent implements IEsComponent<ESFileBrowseView> {
    @Override
    public ESFileBrowseView createView(Context context, EsMap initProps) {
        return new ESFileBrowseView(context);
    }

    @Override
    public void destroy(ESFileBrowseView view) {
        view.destroy();
    }

    @Override
    public void dispatchFunction(ESFileBrowseView view, String functionName, EsArray params, EsPromise promise) {
        // Unknown function names do nothing. Failures are printed; "init" settles the promise
        // when the engine answers, "canOpenFileExt" at once (false on failure).
        switch (functionName) {
            case "init": {
                try {
                    view.init(promise);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "canOpenFileExt": {
                try {
                    promise.resolve(view.canOpenFileExt(params.getString(0)));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    promise.resolve(false);
                }
            }
            break;

            case "useCustomView": {
                try {
                    view.useCustomView(params.getBoolean(0));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "openFile": {
                try {
                    // The file name, relative to the app's external "word" folder, then its type.
                    view.openFile(params.getString(0), params.getString(1));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;

            case "closeFile": {
                try {
                    view.closeFile();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            break;
        }
    }
}
