/*
 * Shows downloads still under way as RecyclerView rows of VideoInfo: name, downloaded and total
 * size, a percentage bar, and a status line whose icon, text and color come from the
 * FileDownloadStatus code. setItems only stores the list, so the caller must notify the adapter
 * after calling it or after changing the list. Delete, control and browse taps go to one
 * OnProgressActionListener with the item and its bind-time position. setThumbnail lets the caller
 * put a bitmap onto a holder that is already showing.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.util.FileSizeFormatter;
import com.dalmetor.downloaderplay.R;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.List;

public class DownloadProgressAdapter extends RecyclerView.Adapter<DownloadProgressAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Held by reference; getItemCount reads it live, so changes show once the caller notifies.
     */
    private List<VideoInfo> items;
    private OnProgressActionListener listener;

    public DownloadProgressAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.download_progress_recycler_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    /**
     * Does not call notifyDataSetChanged; rows redraw only when the caller triggers it.
     */
    public void setItems(List<VideoInfo> items) {
        this.items = items;
    }

    public void setListener(OnProgressActionListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView progressTextView;
        private ImageView controlButton;
        private ImageView deleteButton;
        private ImageView browseButton;
        private ProgressBar progressBar;
        private TextView speedView;
        private ImageView thumbnailView;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            deleteButton = view.findViewById(R.id.iv_delete);
            progressBar = view.findViewById(R.id.pb);
            progressTextView = view.findViewById(R.id.tv_progress);
            controlButton = view.findViewById(R.id.iv_download_control);
            speedView = view.findViewById(R.id.tv_speed);
            browseButton = view.findViewById(R.id.iv_browse);
            thumbnailView = view.findViewById(R.id.iv_thumbnail);
        }

        /**
         * Replaces the image on this holder only, without touching the VideoInfo, so the next bind
         * shows the item's own thumbnail or the placeholder again.
         */
        public void setThumbnail(Bitmap bm) {
            thumbnailView.setImageBitmap(bm);
        }

        public void bind(final VideoInfo item, final int position) {
            //download_list_bg_img
            if (item.getThumbnail() != null) {
                thumbnailView.setImageBitmap(item.getThumbnail());
            } else {
                thumbnailView.setImageResource(R.mipmap.download_list_bg_img);
            }

            nameView.setText(item.getName());

            // Both sizes pass through FileSizeFormatter and fill the two slots of the progress
            // string resource.
            String progress = itemView.getContext().getString(
                    R.string.download_progress_size_progress,
                    FileSizeFormatter.formatSize(item.getProgress()),
                    FileSizeFormatter.formatSize(item.getSize())
            );
            progressTextView.setText(progress);

            // Percentage of the total, computed in float: 512 bytes of 2048 gives 512 * 100 / 2048
            // = 25. A total of zero shows 0 instead of dividing by zero.
            progressBar.setProgress(item.getSize() != 0 ? (int) (item.getProgress() * 100.0f / item.getSize()) : 0);

            // Hidden on every bind because holders are recycled; only the error case below shows
            // it again.
            browseButton.setVisibility(View.INVISIBLE);

            String speedText;
            int controlImageId;
            // Default text color; the wait-for-wifi and error cases switch it to red.
            int colorId = R.color.download_size_text;
            // 根据下载状态设置控制图标、文字颜色和状态文本
            switch (item.getStatus()) {
                // Paused shows the paused text instead of a speed, with the same icon that
                // unlisted statuses use.
                case FileDownloadStatus.paused:
                    controlImageId = R.mipmap.download_progress_state_started_or_paused;
                    speedText = itemView.getContext().getString(R.string.download_progress_state_paused);
                    break;

                // These five states all share the waiting icon.
                case FileDownloadStatus.warn:
                case FileDownloadStatus.pending:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.retry:
                case FileDownloadStatus.started:
                    controlImageId = R.mipmap.download_progress_state_waiting;
                    // A stopByNetwork value of exactly 1 gives red text from the wait-for-wifi
                    // string; any other value shows the pending string in the default color.
                    if (item.getStopByNetwork() == 1) {
                        colorId = android.R.color.holo_red_light;
                        speedText = itemView.getContext().getString(R.string.download_progress_state_wait_for_wifi);
                    } else {
                        speedText = itemView.getContext().getString(R.string.download_progress_state_pending);
                    }
                    break;

                // Error is the only state that makes the browse button visible.
                case FileDownloadStatus.error:
                    controlImageId = R.mipmap.download_progress_state_error;
                    colorId = android.R.color.holo_red_light;
                    speedText = itemView.getContext().getString(R.string.download_progress_state_connected_fail);
                    browseButton.setVisibility(View.VISIBLE);
                    break;

                case FileDownloadStatus.progress:
                    controlImageId = R.mipmap.download_progress_state_progress;
                    // Speed is multiplied by 1024 before formatting, so the model's value is taken
                    // in units of 1024 bytes: 300 becomes 307200 bytes.
                    speedText = itemView.getContext().getString(
                            R.string.download_progress_state_progress,
                            FileSizeFormatter.formatSize(item.getSpeed() * 1024L)
                    );
                    break;

                // Any status not listed above shows the paused icon with a formatted zero speed.
                default:
                    controlImageId = R.mipmap.download_progress_state_started_or_paused;
                    speedText = itemView.getContext().getString(
                            R.string.download_progress_state_progress,
                            FileSizeFormatter.formatSize(0L)
                    );
                    break;
            }

            // The color resource is resolved through ContextCompat against the row's context
            // before it is applied.
            speedView.setTextColor(ContextCompat.getColor(itemView.getContext(), colorId));
            speedView.setText(speedText);

            controlButton.setImageResource(controlImageId);

            // Listeners are set again on every bind so that each tap reports the item and position
            // of this bind; with no listener set, taps do nothing.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(item, position);
                    }
                }
            });

            controlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onControlClick(item, position);
                }
            });

            browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onBrowseClick(item, position);
                }
            });
        }
    }

    /**
     * Receives the three per-row button taps; which method fires depends only on the button, not
     * on the status.
     */
    public interface OnProgressActionListener {
        void onDeleteClick(VideoInfo info, int position);

        void onControlClick(VideoInfo info, int position);

        void onBrowseClick(VideoInfo info, int position);
    }
}
