/*
 * Shows VideoItem entries as RecyclerView rows with a title, a URL and a thumbnail loaded through
 * ImageLoader. Each row's overflow button opens a popup built from the bookmarks menu. Menu
 * choices and row taps both go to OnHistoryActionListener with the position captured when the row
 * was bound.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetor.downloader.beans.VideoItem;
import com.dalmetor.downloader.util.ImageLoader;
import com.dalmetor.downloaderplay.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private Context context;
    private OnHistoryActionListener listener;
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<VideoItem> items;

    public HistoryAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.urlView.setText(items.get(position).getUrl());
        // The item's thumbnail URL is passed to ImageLoader with this row's image view on every
        // bind.
        ImageLoader.loadImage(this.context, items.get(position).getThumbUrl(), holder.thumbnailView);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, anchored on the overflow button.
                final PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns true only when a listener takes the choice; otherwise the menu
                        // gets false.
                        if (listener != null) {
                            listener.onMenuItemSelected(item.getItemId(), position);
                            return true;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.bookmarks);
                popupMenu.show();
            }
        });
        // Tapping anywhere on the row calls onItemClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(OnHistoryActionListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView urlView;
        ImageView thumbnailView;
        ImageView moreButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.history_title);
            urlView = itemView.findViewById(R.id.history_url);
            thumbnailView = itemView.findViewById(R.id.history_img);
            moreButton = itemView.findViewById(R.id.img_more);
        }
    }

    public interface OnHistoryActionListener {
        /**
         * Receives the chosen menu item's id and the row position; onItemClick receives only the
         * position.
         */
        void onMenuItemSelected(int itemId, int pos);

        void onItemClick(int pos);
    }
}
