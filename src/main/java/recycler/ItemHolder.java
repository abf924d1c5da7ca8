package recycler;

import android.view.View;

/**
 * The holder of one item view of an {@link ItemAdapter}; the adapter keeps it in the view's tag.
 */
public class ItemHolder extends BaseViewHolder {

    public ItemHolder(int viewType, View itemView) {
        super(viewType, itemView);
    }

    /**
     * Looks in the item view itself, so it still works after the holder was detached and bound again.
     */
    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
