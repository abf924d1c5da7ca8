package recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A focus-aware list adapter: the item that takes the focus is the selected one, and a click on an
 * item reports the item. The RecyclerView must have its LayoutManager before the adapter is made.
 */
public abstract class ItemAdapter<T> extends BaseRecyclerAdapter<T> {

    public ItemAdapter(List<T> items, RecyclerView recyclerView) {
        super(items, recyclerView);
    }

    protected abstract View onCreateView(ViewGroup parent, int viewType);

    protected abstract void onBindView(ItemHolder holder, int position, T item);

    protected abstract void onSelectChanged(ItemHolder holder, int position, boolean selected, T item);

    protected abstract void onItemClick(ItemHolder holder, int position, T item);

    public int getDataCount() {
        return getItemCount();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return onCreateView(parent, viewType);
    }

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, int viewType, View itemView) {
        return new ItemHolder(viewType, itemView);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, T item) {
        onBindView((ItemHolder) holder, position, item);
    }

    @Override
    protected void onItemFocusChanged(BaseViewHolder holder, int position, boolean hasFocus, T item) {
        onSelectChanged((ItemHolder) holder, position, hasFocus, item);
    }

    @Override
    protected void onItemClick(BaseViewHolder holder, int position, T item) {
        onItemClick((ItemHolder) holder, position, item);
    }
}
