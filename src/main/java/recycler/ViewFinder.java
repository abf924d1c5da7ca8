/*
 * Finds child views of one root by id, caching them as weak references so repeated lookups skip
 * findViewById while cached views can still be collected.
 */
package recycler;

import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewFinder {
    private SparseArray<WeakReference<View>> cache;
    private View view;

    public ViewFinder(View view) {
        cache = new SparseArray<WeakReference<View>>();
        this.view = view;
    }

    /**
     * 泛型推断
     */
    public <T extends View> T getView() {
        return (T) view;
    }

    /**
     * 泛型推断
     */
    public <T extends View> T findView(int id) {
        WeakReference<View> ref = cache.get(id);
        View view;
        // Looks up again when the id was never cached or its view was collected; a null result is
        // also cached and retried next call.
        if (ref == null || ref.get() == null) {
            view = this.view.findViewById(id);
            cache.put(id, new WeakReference<View>(view));
        } else {
            view = ref.get();
        }
        return (T) view;
    }

    public void clear() {
        cache.clear();
    }

}
