/*
 * Base RecyclerView adapter that binds a list of items to views and routes every item's clicks and
 * focus changes through this one adapter instance. Item views come from createItemView or, when
 * that returns null, from inflating getItemLayout; each is made focusable and wrapped by
 * createViewHolder. Binding stores the holder as the view's tag so onClick and onFocusChange can
 * map a view back to its layout position and item before calling the subclass hooks. A scroll
 * listener moves focus back to a remembered position once scrolling goes idle.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<D> extends RecyclerView.Adapter
        implements View.OnClickListener, View.OnFocusChangeListener {
    private List<D> items;
    private RecyclerView recyclerView;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Adapter position waiting to be refocused; -1 means none is pending, and onFocusChange
     * records a new position only while it holds -1.
     */
    private int focusedPosition;//可能超出屏幕外的焦点ViewHolder
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Detaches itself first so later idle events do not refocus again; the pending
                // position is reset to -1 only after the restore.
                BaseRecyclerAdapter.this.recyclerView.removeOnScrollListener(scrollListener);
                //滚动停止后恢复焦点
                restoreFocus(focusedPosition);
                focusedPosition = -1;
            }
        }
    };

    private void restoreFocus(int focusedPosition) {
        if (focusedPosition < 0) {
            return;
        }

        // Converts an adapter position to an index among attached children by subtracting the
        // first child's adapter position: position 12 with the first child at 9 gives child index
        // 3; an index outside the attached range yields null and nothing is focused.
        int childP = focusedPosition - getChildPosition();
        View focusedChild = recyclerView.getChildAt(childP);
        if (focusedChild != null) {
            focusedChild.requestFocus();
        }
    }

    public BaseRecyclerAdapter(List<D> items, RecyclerView recyclerView) {
        this.items = items;
        this.recyclerView = recyclerView;
        // The layout manager must be set on the RecyclerView before this adapter is built,
        // otherwise construction throws.
        if (recyclerView.getLayoutManager() == null) {
            throw new RuntimeException("没有设置LayoutManager");
        }
        context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adapter position of the first attached child, the offset restoreFocus uses between adapter
     * positions and child indices.
     */
    public int getChildPosition() {
        return recyclerView.getChildAdapterPosition(getFirstChild());
    }

    /**
     * Override to give items distinct view types; by default every item is type 0.
     */
    protected int getItemType(D item) {
        return 0;
    }

    protected BaseViewHolder createViewHolder(ViewGroup parent, int viewType, View itemView) {
        return new BaseViewHolder(viewType, itemView);
    }

    /**
     * 返回view优先级高于返回布局
     */
    protected abstract View createItemView(ViewGroup parent, int viewType);

    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero items without touching the list.
        return isEmpty() ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check comes first so a null list is never read.
        if (isEmpty()) {
            return 0;
        }
        return getItemType(items.get(position));
    }

    protected abstract void bindItem(BaseViewHolder holder, int position, D item);

    /**
     * @param hasFocus 进入或者移出焦点
     */
    protected abstract void onItemFocusChanged(BaseViewHolder holder, int position, boolean hasFocus, D item);

    /**
     * {@link #createItemView(ViewGroup, int)}:
     * 返回view优先级高于返回布局
     */
    protected int getItemLayout(int viewType) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view from createItemView wins; only when it returns null is getItemLayout inflated, so
        // subclasses taking that path must override getItemLayout with a real layout resource.
        View itemView = createItemView(parent, viewType);
        if (itemView == null) {
            int itemLayout = getItemLayout(viewType);
            itemView = inflater.inflate(itemLayout, null, false);
        }
        // Each item view must be focusable to take focus and reach onFocusChange.
        itemView.setFocusable(true);
        return createViewHolder(parent, viewType, itemView);
    }

    public View getFirstChild() {
        return recyclerView.getChildAt(0);
    }

    protected abstract void onItemClick(BaseViewHolder holder, int position, D item);

    protected void onEmptyClick() {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        if (isEmpty()) {
            holder.getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onEmptyClick();
                }
            });
        } else {
            // The holder is stored as the tag so the shared onClick and onFocusChange handlers can
            // recover it from the view.
            holder.getView().setTag(holder);
            holder.getView().setOnClickListener(this);
            holder.getView().setOnFocusChangeListener(this);

            bindItem(holder, position, getItem(position));
        }
    }

    @Override
    public void onClick(View v) {
        BaseViewHolder holder = (BaseViewHolder) v.getTag();
        // Position and item are read from the layout position at click time, not from the position
        // passed when binding.
        onItemClick(holder, holder.getLayoutPosition(), getItem(holder.getLayoutPosition()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        BaseViewHolder holder = (BaseViewHolder) v.getTag();
        if (hasFocus) {
            // Only the first focused position is kept while none is pending; later focus gains
            // leave it unchanged until the scroll listener resets it.
            if (focusedPosition == RecyclerView.NO_POSITION) {
                focusedPosition = holder.getLayoutPosition();
            }
        }
        onItemFocusChanged(holder, holder.getLayoutPosition(), hasFocus, getItem(holder.getLayoutPosition()));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        // Drops the holder's cached child views once its view leaves the window.
        holder.clear();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }
}
