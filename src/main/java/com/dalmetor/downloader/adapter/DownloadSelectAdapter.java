/*
 * Lists DownloadInfo entries as rows in one of two layouts, depending on whether the entry is
 * already downloaded. The list passed to the constructor is held by reference, so the owner edits
 * it in place and calls refresh to redraw. Tapping a row that is not yet downloaded flips its
 * selected flag and reports it to OnSelectionChangeListener. Downloaded rows instead offer view
 * and redownload buttons that report to OnSelectActionListener with the bind-time position.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.util.FileSizeFormatter;
import com.dalmetor.downloaderplay.R;

import java.util.List;

/**
 * Lists DownloadInfo rows. The checkbox state is kept in each item's selected flag.
 */
public class DownloadSelectAdapter extends RecyclerView.Adapter<DownloadSelectAdapter.ViewHolder> {
    private List<DownloadInfo> items;
    private LayoutInflater inflater;
    private OnSelectionChangeListener selectionListener;
    private OnSelectActionListener actionListener;

    /**
     * No copy is made, so later changes to the list show after refresh.
     */
    public DownloadSelectAdapter(Context context, List<DownloadInfo> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.download_select_recycler_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    /**
     * Redraws every row, for example after the owner has changed items or their selected flags.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Sets the value of {@link #selectionListener}
     */
    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets the value of {@link #actionListener}
     */
    public void setActionListener(OnSelectActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the item whose selected flag was just flipped; the flag already holds the new
     * value.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(DownloadInfo info);
    }

    /**
     * Both calls come from buttons that show only on downloaded rows.
     */
    public interface OnSelectActionListener {
        void onViewClick(DownloadInfo item, int position);

        void onRedownloadClick(DownloadInfo item, int position);
    }

    /**
     * {@link DownloadSelectAdapter} 中的item视图容器
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView urlView;
        private TextView sizeView;
        private CheckBox checkBox;
        private TextView viewButton;
        private TextView redownloadButton;
        private ImageView downloadedIcon;
        private ImageView sizeIcon;

        ViewHolder(View view) {
            super(view);
            urlView = view.findViewById(R.id.tv_url);
            sizeView = view.findViewById(R.id.tv_size);
            checkBox = view.findViewById(R.id.cb_download_url);
            viewButton = view.findViewById(R.id.tv_view_downloaded);
            redownloadButton = view.findViewById(R.id.tv_redownload);
            downloadedIcon = view.findViewById(R.id.iv_video_downloaded);
            sizeIcon = view.findViewById(R.id.iv_size);
        }

        void bind(final DownloadInfo item, final int position) {
            // isDownloaded switches the row between two layouts. When false, the checkbox and size
            // show; when true, the view and redownload buttons and the downloaded icon show.
            // INVISIBLE keeps every slot's space.
            checkBox.setVisibility(item.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
            sizeView.setVisibility(item.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
            sizeIcon.setVisibility(item.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
            viewButton.setVisibility(item.isDownloaded() ? View.VISIBLE : View.INVISIBLE);
            redownloadButton.setVisibility(item.isDownloaded() ? View.VISIBLE : View.INVISIBLE);
            downloadedIcon.setVisibility(item.isDownloaded() ? View.VISIBLE : View.INVISIBLE);

            urlView.setText(item.getName());
            // A total of zero bytes shows the loading text instead of a size; any other value is
            // formatted.
            sizeView.setText(
                    item.getTotalBytes() == 0
                            ? itemView.getContext().getText(R.string.download_select_size_loading)
                            : FileSizeFormatter.formatSize(item.getTotalBytes())
            );
            // The checkbox mirrors isSelected, so toggling selection changes that flag on the
            // model.
            checkBox.setChecked(item.isSelected());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with a hidden checkbox ignore taps, so only rows where isDownloaded is
                    // false can be toggled.
                    if (checkBox.getVisibility() != View.VISIBLE) {
                        // Stops a tap on a hidden-checkbox row before it flips the flag or reaches
                        // the listener.
                        return;
                    }
                    // Flips the model first and then the checkbox, so the listener reads the same
                    // state the user now sees.
                    item.setSelected(!item.isSelected());
                    checkBox.setChecked(item.isSelected());
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(item);
                    }
                }
            });

            // On rows that are not downloaded these buttons are INVISIBLE and take no taps, so
            // only downloaded rows report here.
            redownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // Passes the position captured at bind time, not one read again when the
                        // tap happens.
                        actionListener.onRedownloadClick(item, position);
                    }
                }
            });

            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onViewClick(item, position);
                    }
                }
            });
        }
    }
}
