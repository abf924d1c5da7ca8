/*
 * View holder that remembers its view type and looks up child views through a per-holder cache
 * keyed by id; getView and findView cast to whatever View subtype the caller assigns to.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final int viewType;
    private ViewFinder finder;

    public BaseViewHolder(int viewType, View itemView) {
        super(itemView);
        this.viewType = viewType;
        this.finder = new ViewFinder(itemView);
    }

    /**
     * 泛型推断
     */
    public <T extends View> T getView() {
        return finder.getView();
    }

    /**
     * 泛型推断
     */
    public <T extends View> T findView(int id) {
        return finder.findView(id);
    }

    /**
     * Empties the cache and drops the finder; repeated calls do nothing.
     */
    public void clear() {
        if (finder != null) {
            finder.clear();
            finder = null;
        }
    }

}
