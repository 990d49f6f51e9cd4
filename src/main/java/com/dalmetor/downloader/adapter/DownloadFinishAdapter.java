/*
 * Shows finished downloads as RecyclerView rows of VideoInfo with name, formatted size, a Glide
 * thumbnail and a duration label. setItems swaps in a new list and redraws every row. Each bind
 * asks the SelectionModeProvider whether to show the overflow button or the checkbox, so a
 * provider must be set before the first bind. Popup menu choices go to OnItemMenuListener and row
 * taps go to OnFinishItemClickListener, both with the item and the position it was bound at. In
 * selection mode a tap first flips the item's own selected flag, so the listener already sees the
 * new state.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetor.downloader.GlideApp;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.util.DurationFormatter;
import com.dalmetor.downloader.util.FileSizeFormatter;
import com.dalmetor.downloader.views.PopupAnchorImageView;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;

import java.util.List;

public class DownloadFinishAdapter extends RecyclerView.Adapter<DownloadFinishAdapter.ViewHolder> {
    private static final String TAG = "DownloadFinishAdapter";
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; edits made to it elsewhere show only after a refresh such as
     * setItems.
     */
    private List<VideoInfo> items;
    private OnItemMenuListener actionListener;
    private SelectionModeProvider checkModeProvider;
    private OnFinishItemClickListener itemClickListener;

    public DownloadFinishAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<VideoInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Logs the list's hash code, so items must already be set when a holder is created; with a
        // null list getItemCount is 0 and no holder is requested.
        Logger.info(TAG, "onCreateViewHolder: data=" + items.hashCode());
        View itemView = inflater.inflate(R.layout.download_finish_recycler_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Measures how many milliseconds a single bind takes and logs it with the position.
        long startTime = System.currentTimeMillis();
        holder.bind(items.get(position), position);
        Logger.info(TAG, "onBindViewHolder: position = " + position + ", cost = " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public int getItemCount() {
        Logger.info(TAG, "getItemCount");
        // A null list and an empty list both give zero rows.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    public void setActionListener(OnItemMenuListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(OnFinishItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckModeProvider(SelectionModeProvider checkModeProvider) {
        this.checkModeProvider = checkModeProvider;
    }

    /**
     * Asked on every bind and again on every row tap, so a mode change shows after the rows are
     * rebound.
     */
    public interface SelectionModeProvider {
        boolean isSelectionMode();
    }

    public interface OnItemMenuListener {
        void onMenuItemSelected(int itemId, VideoInfo info, int position);
    }

    public interface OnFinishItemClickListener {
        void onItemClick(VideoInfo info, int position, View view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView sizeView;
        private final PopupAnchorImageView moreButton;
        private final ImageView thumbnailView;
        private final TextView durationView;
        private final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            sizeView = view.findViewById(R.id.tv_size);
            thumbnailView = view.findViewById(R.id.iv_thumbnail);
            durationView = view.findViewById(R.id.tv_duration);
            moreButton = view.findViewById(R.id.iv_more);
            checkBox = view.findViewById(R.id.cb);
        }

        /**
         * position is fixed when the row is bound; the click handlers below report that value, not
         * the holder's current adapter position.
         */
        void bind(final VideoInfo item, final int position) {
            nameView.setText(item.getName());
            sizeView.setText(FileSizeFormatter.formatSize(item.getSize()));
            // Without a thumbnail, a recycled row drops the previous video's image and any load
            // still on its way, and shows the placeholder.
            if (item.getThumbnail() != null) {
                GlideApp.with(itemView.getContext()).load(item.getThumbnail())
                        .centerCrop()
                        .into(thumbnailView);
            } else {
                GlideApp.with(itemView.getContext()).clear(thumbnailView);
                thumbnailView.setImageResource(R.mipmap.thum_holder);
            }
            // The overflow button and the checkbox swap places: in selection mode only the
            // checkbox shows, otherwise only the button. INVISIBLE keeps the row layout the same
            // in both modes.
            moreButton.setVisibility(checkModeProvider.isSelectionMode() ? View.INVISIBLE : View.VISIBLE);
            checkBox.setVisibility(checkModeProvider.isSelectionMode() ? View.VISIBLE : View.INVISIBLE);
            // The checkbox follows the model's selected flag, so a recycled row does not keep
            // another item's tick.
            checkBox.setChecked(item.isSelected());

            // A zero or negative duration hides the label instead of showing a formatted zero.
            if (item.getDuration() <= 0) {
                durationView.setVisibility(View.INVISIBLE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(DurationFormatter.format(item.getDuration()));
            }

            // Each tap builds a new popup anchored on the button and inflates the finish menu into
            // it.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popupMenu = new PopupMenu(itemView.getContext(), moreButton);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // The choice counts as handled only when a listener takes it; with no
                            // listener the menu gets false.
                            if (actionListener != null) {
                                actionListener.onMenuItemSelected(menuItem.getItemId(), item, position);
                                return true;
                            }
                            return false;
                        }
                    });
                    popupMenu.inflate(R.menu.finish_popup_menu);
                    popupMenu.show();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode a tap leaves the selected flag alone and only reports
                    // the click.
                    if (checkModeProvider.isSelectionMode()) {
                        item.setSelected(!item.isSelected());
                        checkBox.setChecked(item.isSelected());
                    }
                    if (itemClickListener != null) {
                        // Passes the row view itself rather than the child view that was tapped.
                        itemClickListener.onItemClick(item, position, ViewHolder.this.itemView);
                    }
                }
            });
        }
    }
}
