/*
 * Shows privacy agreements as focusable, underlined titles and reports which one was clicked. Each
 * row's TextView is bound to one Agreement. Its name is wrapped in title marks, and its url is
 * stored as the view tag. The click handler reads that tag back and passes it to the listener.
 */
package com.jalrevio.runtime.views.adapter;

import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrevio.runtime.model.bean.PrivacyEntity;
import com.jalrevio.runtime.utils.ViewScaleUtil;

import java.util.List;

import tv.huan.xiaoyoucast.R;

public class PolicyAdapter extends RecyclerView.Adapter<PolicyAdapter.PolicyViewHolder> {

    private final List<PrivacyEntity.Agreement> policies;
    private final PolicyClickListener listener;

    public PolicyAdapter(List<PrivacyEntity.Agreement> policies, PolicyClickListener listener) {
        this.policies = policies;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is used as is and must not be null.
        return policies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PolicyViewHolder holder, int position) {
        holder.bind(policies.get(position), listener);
    }

    @NonNull
    @Override
    public PolicyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_policy_text, parent, false);
        return new PolicyViewHolder(view);
    }

    public static class PolicyViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        public PolicyViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_policy);
            // Scaled once per holder, so a rebound holder keeps its size.
            ViewScaleUtil.setDesignWidth(1920.0F);
            ViewScaleUtil.scaleView(textView);
        }

        public void bind(PrivacyEntity.Agreement policy, PolicyClickListener listener) {
            // The name is parsed as HTML so the u tags underline it. For example, a name of
            // Privacy shows as 《Privacy》 with the inner word underlined.
            textView.setText(Html.fromHtml("《<u>" + policy.name + "</u>》"));
            // The url is kept on the view itself, so a click always reports the item currently
            // bound to this reused holder.
            textView.setTag(policy.url);
            ColorStateList colorStateList = ContextCompat.getColorStateList(textView.getContext(), R.color.runtime_button_text);
            textView.setTextColor(colorStateList);
            textView.setFocusable(true);
            textView.setBackgroundResource(R.drawable.runtime_policy_background);
            // Each bind sets a new listener, replacing the one from the previous item.
            textView.setOnClickListener(v -> onItemClick(listener, v));
        }

        private static void onItemClick(PolicyClickListener listener, View v) {
            // The tag is cast to String; an agreement with a null url passes null to the listener.
            listener.onPolicyClick((String) v.getTag());
        }

    }


    public interface PolicyClickListener {
        void onPolicyClick(String url);
    }

}
