/*
 * Shows VideoSource history entries in a RecyclerView with one extra footer row after the last
 * entry. getItemCount adds the footer slot and getItemViewType marks the last position as the
 * footer. onCreateViewHolder stores each new footer in the static footView so that the ViewHolder
 * constructor can tell which child views to look up. footerState picks how the footer looks when
 * it is bound, and it starts hidden. Menu choices and row taps go to OnFootedHistoryListener with
 * the bind-time position.
 */
package com.dalmetor.downloader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmetor.downloader.beans.VideoSource;
import com.dalmetor.downloader.util.ImageLoader;
import com.dalmetor.downloaderplay.R;

import java.util.List;

public class FootedHistoryAdapter extends RecyclerView.Adapter<FootedHistoryAdapter.ViewHolder> {
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    /**
     * Static, so it holds the last footer inflated by any instance; the ViewHolder constructor
     * compares against it right after onCreateViewHolder assigns it.
     */
    private static View footView;
    /**
     * 1001 hides the footer, 1002 shows the loading layout and 1003 shows the all-loaded layout.
     */
    private int footerState = 1001;
    private Context context;
    private OnFootedHistoryListener listener;
    private List<VideoSource> items;

    @SuppressLint("CheckResult")
    public FootedHistoryAdapter(Context context, List<VideoSource> items) {
        this.context = context;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView urlView;
        ImageView thumbnailView;
        ImageView moreButton;
        LinearLayout loadingLayout;
        LinearLayout allLoadedLayout;

        public ViewHolder(View view) {
            super(view);
            // Entry holders look up the entry views and leave the footer layouts null; the footer
            // holder does the reverse, so each kind touches only its own fields when bound.
            if (footView == null || view != footView) {
                titleView = view.findViewById(R.id.history_title);
                urlView = view.findViewById(R.id.history_url);
                thumbnailView = view.findViewById(R.id.history_img);
                moreButton = view.findViewById(R.id.img_more);
            }
            if (footView != null && view == footView) {
                loadingLayout = view.findViewById(R.id.ll_footer_loading);
                allLoadedLayout = view.findViewById(R.id.ll_footer_all_loaded);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer: with 3 entries the count is 4 and position 3 is
        // the footer.
        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
            return new ViewHolder(itemView);
        } else {
            // Assigned before the holder is built, so the constructor recognizes this view as the
            // footer.
            footView = LayoutInflater.from(context).inflate(R.layout.footview, parent, false);
            return new ViewHolder(footView);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Entry rows read items at the same position; this holds because the footer is the only
        // extra slot and it sits after them.
        if (getItemViewType(position) == TYPE_ITEM) {
            holder.titleView.setText(items.get(position).getTitle());
            holder.urlView.setText(items.get(position).getPageUrl());
            // The thumbnail comes from the entry's icon URL.
            ImageLoader.loadImage(context, items.get(position).getIconUrl(), holder.thumbnailView);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (listener != null) {
                                listener.onMenuItemSelected(item.getItemId(), position);
                                return true;
                            }
                            return false;
                        }
                    });
                    popupMenu.inflate(R.menu.history);
                    popupMenu.show();
                }
            });
            // Tapping the row calls onItemClick with the bind-time position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        } else {
            // Visibility is set on this holder's footer view. Any footerState besides these three
            // leaves the footer unchanged.
            switch (footerState) {
                case 1001:
                    // GONE hides the footer and frees its space.
                    holder.itemView.setVisibility(View.GONE);
                    break;
                case 1002:
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.loadingLayout.setVisibility(View.VISIBLE);
                    holder.allLoadedLayout.setVisibility(View.GONE);
                    break;
                case 1003:
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.loadingLayout.setVisibility(View.GONE);
                    holder.allLoadedLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows, not even the footer; an empty list gives the footer alone.
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * Returns the code that the footer branch of onBindViewHolder switches on.
     */
    public int getFooterState() {
        return footerState;
    }

    public void setListener(OnFootedHistoryListener listener) {
        this.listener = listener;
    }

    public interface OnFootedHistoryListener {
        void onMenuItemSelected(int itemId, int pos);

        void onItemClick(int pos);
    }
}
