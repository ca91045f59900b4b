/*
 * Lists help items as single-line titles and routes a tap by content. Items with text open
 * HelpDetailsActivity with the item as an extra. Items whose text is null or empty start an email
 * chooser instead. setItems replaces the whole list and refreshes every row, and each bound row
 * gets a click listener that captures the item it shows.
 */
package com.calteto.radiofx_kernel.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.model.HelpItem;
import com.calteto.radiofx_kernel.ui.activities.HelpDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Help titles. A tap opens the article; the entry without text (feedback) opens a mail to the
 * support address instead.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    private final List<HelpItem> mItems = new ArrayList<>();

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen until setItems is called again.
     */
    public void setItems(List<HelpItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        HelpItem item = mItems.get(position);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(v -> open(v.getContext(), item));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void open(Context context, HelpItem item) {
        if (TextUtils.isEmpty(item.text)) {
            // Looks the address up by resource name in the package given by LibCore's app id.
            // getIdentifier returns 0 when no such string exists, and then a fixed fallback
            // address is used.
            int emailId = context.getResources().getIdentifier("email", "string", LibCore.getCore().getAppId());
            String email = emailId != 0 ? context.getString(emailId) : "support@mail.example";
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            // The chooser is titled with the item's title, and the user picks the mail app from
            // it.
            context.startActivity(Intent.createChooser(mail, item.title));
        } else {
            Intent intent = new Intent(context, HelpDetailsActivity.class);
            // The key HELP_ITEM must match what the details screen reads.
            intent.putExtra("HELP_ITEM", item);
            context.startActivity(intent);
        }
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HelpViewHolder(View itemView) {
            super(itemView);
            // text1 is the single text view of the platform's simple_list_item_1 layout inflated
            // above.
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
