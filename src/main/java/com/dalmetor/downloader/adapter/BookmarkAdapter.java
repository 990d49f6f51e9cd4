/*
 * Binds a list of VideoItem bookmarks to rows that show a host name and an image loaded from the
 * item's thumbnail URL. Tapping a row passes that item's URL to the OnBookmarkClickListener given
 * in the constructor. A null list counts as empty, and a null entry is skipped when binding.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetor.downloader.beans.VideoItem;
import com.dalmetor.downloader.util.ImageLoader;
import com.dalmetor.downloaderplay.R;

import java.util.List;

/**
 * 显示主页书签列表。
 */

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    private Context context;

    /**
     * Stored as given, so the caller's list is read on every bind and count.
     */
    private List<VideoItem> bookmarks;

    /**
     * May be null, in which case row taps do nothing.
     */
    private OnBookmarkClickListener listener;

    public BookmarkAdapter(Context context, List<VideoItem> bookmarks, OnBookmarkClickListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookmark, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        final VideoItem item = bookmarks.get(position);
        if (item == null) return;
        // Captured at bind time, so a tap reports the URL of the item this row was last bound to.
        final String url = item.getUrl();
        holder.hostText.setText(bookmarks.get(position).getHost());
        ImageLoader.loadImage(context, item.getThumbUrl(), holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookmarkClick(url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView hostText;

        BookmarkViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_url);
            hostText = itemView.findViewById(R.id.text_host);
        }
    }

    public interface OnBookmarkClickListener{
        void onBookmarkClick(String url);
    }
}
