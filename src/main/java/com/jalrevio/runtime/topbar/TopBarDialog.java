/*
 * A full-screen dialog without a title that shows the TopBarItem entries in a horizontal
 * RecyclerView inside a 400dp-high panel. On start it slides the list in from 500 px above, and it
 * slides the list out again before the real dismiss, so the window's own animations are switched
 * off. Clicks go to the ItemClickListener set by setListener. notifyUpgradeBadge lets the owner
 * refresh the upgrade badge after update info changes.
 */
package com.jalrevio.runtime.topbar;

import recycler.ItemAdapter;
import recycler.ItemHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talterio.toolkit.utils.log.L;
import com.tencent.extend.TVFocusScaleExcuter;
import com.tencent.mtt.hippy.utils.PixelUtil;

import dradelor.sdk.core.R;
import dradelor.sdk.core.utils.SoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopBarDialog extends Dialog implements DialogInterface.OnKeyListener {

    /**
     * Holds the RecyclerView itself, not the FrameLayout, so both animations move only the list
     * while the panel background stays in place.
     */
    private View recyclerView;
    private ItemAdapter<TopBarItem> adapter;

    public interface ItemClickListener {
        void onItemClick(TopBarItem item);
    }

    private ItemClickListener listener;

    public TopBarDialog(@NonNull Context context) {
        super(context);
    }

    private void initViews() {
        setOnKeyListener(this);
        FrameLayout rv = new FrameLayout(getContext());
        rv.setBackgroundResource(R.drawable.dradelor_pic_topbar);
        RecyclerView children = new RecyclerView(getContext());
        rv.addView(children);
        this.recyclerView = children;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1,
                (int) PixelUtil.dp2px(400f));
        setContentView(rv, lp);
        children.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        children.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // This is the adapter position. The first item gets a 90dp left inset and every
                // other item 20dp, all with 50dp on top. A view without a position returns -1 and
                // so gets 20dp.
                int count = parent.getChildAdapterPosition(view);
                outRect.top = (int) PixelUtil.dp2px(50f);
                outRect.left = (int)PixelUtil.dp2px(count == 0 ? 90f : 20f);
            }
        });
        List<TopBarItem> items = new ArrayList<>(Arrays.asList(TopBarItem.values()));
        if(!SoUtils.isUpgradeSupported()) {
            // This removes by index. The list follows declaration order and CHECK_UPGRADE is the
            // first constant, so its ordinal 0 is also its index. Reordering the enum would remove
            // a different item.
            items.remove(TopBarItem.CHECK_UPGRADE.ordinal());
        }
        adapter = new ItemAdapter<TopBarItem>(items, children) {

            @Override
            protected View onCreateView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.dradelor_item_topbar, parent, false);
            }

            private void applyFocusScale(View v, boolean focus) {
                TVFocusScaleExcuter.handleOnFocusChange(v, focus, 1.1f, 1.1f, TVFocusScaleExcuter.DEFAULT_DURATION);
            }

            @Override
            protected void onBindView(ItemHolder holder, int position, TopBarItem topBarItem) {
                ((ImageView) holder.findViewById(R.id.dradelor_topbar_icon)).setImageResource(topBarItem.getIconRes());
                ((TextView) holder.findViewById(R.id.dradelor_topbar_title)).setText(topBarItem.getTitle());
                // The badge follows the update info stored on the constant at bind time, which is
                // why notifyUpgradeBadge rebinds the item.
                holder.findViewById(R.id.dradelor_topbar_badge).setVisibility(topBarItem.hasUpdate() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onSelectChanged(ItemHolder holder, int position, boolean selected, TopBarItem topBarItem) {
                // The enabled state is the inverse of selection, and the selected item is scaled
                // to 1.1 on both axes.
                holder.findViewById(R.id.dradelor_topbar_icon).setEnabled(!selected);
                holder.findViewById(R.id.dradelor_topbar_title).setEnabled(!selected);
                applyFocusScale(holder.itemView, selected);
            }

            @Override
            protected void onItemClick(ItemHolder holder, int position, TopBarItem topBarItem) {
                if (listener != null) {
                    listener.onItemClick(topBarItem);
                }
            }
        };
        children.setAdapter(adapter);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Slides the list 500 px up over 200 ms. The real dismiss, and with it the dismiss
        // listener, runs only when the animation ends.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(recyclerView, "translationY", -500f);
        alpha.setDuration(200);
        alpha.setInterpolator(new FastOutLinearInInterpolator());
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TopBarDialog.super.dismiss();
            }
        });
        alpha.start();
    }

    public void notifyUpgradeBadge() {
        L.logIF("notifyUpgradeBadge");
        TopBarItem item = TopBarItem.CHECK_UPGRADE;
        int position = item.ordinal();
        // The position is the ordinal, 0. It matches the adapter index only when initViews kept
        // CHECK_UPGRADE.
        if (!SoUtils.isUpgradeSupported() || position >= adapter.getDataCount()) {
            return;
        }
        RecyclerView rv = adapter.getRecyclerView();
        // getChildAt indexes attached child views. Null means that view is not attached, and
        // onBindView will set the badge when the view is bound.
        View child0 = rv.getChildAt(position);
        if (child0 == null) {
            return;
        }
        ItemHolder holder = (ItemHolder) child0.getTag();
        View badge = holder.findViewById(R.id.dradelor_topbar_badge);

        int needVis = item.hasUpdate() ? View.VISIBLE : View.GONE;
        // Rebinds only on a mismatch. hasUpdate true with the badge GONE calls
        // notifyItemChanged(0), and a matching badge is left alone.
        if (badge.getVisibility() != needVis) {

            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView in initViews, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        initViews();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Dims the content behind to 0.8 and disables window animations, because the translation
        // animators handle entry and exit.
        getWindow().getAttributes().dimAmount = 0.8f;
        getWindow().getAttributes().windowAnimations = 0;
        getWindow().setWindowAnimations(0);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // D-pad down closes the bar with the animation and consumes the key. Other keys return
        // false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts: the list moves from 500 px above to its place over 200
        // ms.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(recyclerView, "translationY", -500f, 0f);
        alpha.setDuration(200);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.start();
    }
}
