package com.dalmetor.downloader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalmetor.downloader.beans.VideoSource;
import com.dalmetor.downloader.db.AppDatabase;
import com.dalmetor.downloaderplay.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自定义AutoCompleteTextView的数据适配器
 */
public class AutoTextAdapter extends BaseAdapter implements Filterable {

    /**
     * Holds up to pageSize loaded entries; in the default mode this is the same list object as
     * displayItems.
     */
    private List<VideoSource> allItems = new ArrayList<>();      // 所有的项
    private List<VideoSource> displayItems = new ArrayList<>();  // 显示的项
    private List<VideoSource> filteredItems = new ArrayList<>(); // 匹配的项
    /**
     * Tracks every entry already added or loaded, so addItem skips duplicates by
     * equals/hashCode.
     */
    private Set<VideoSource> seenItems = new HashSet<>();
    private Context context;
    private final int startIndex = 0;
    private final int pageSize = 100;
    private int offset = 0;

    public void setItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(VideoSource videoSource);
    }

    /**
     * Ignores an entry seen before; once allItems holds pageSize (100) entries, the oldest at
     * index 0 is dropped before appending, so the size stays at 100.
     */
    public void addItem(VideoSource videoSource) {
        if (!seenItems.add(videoSource)) { //重复添加
            return;
        }

        if (!allItems.isEmpty() && allItems.size() == pageSize) {
            allItems.remove(0);
            allItems.add(videoSource);
        } else {
            allItems.add(videoSource);
        }
    }

    @SuppressLint("CheckResult")
    public AutoTextAdapter(Context context, final int mode) {
        if (mode == 1) {
            filteredItems = displayItems;
        } else {
            allItems = displayItems;
        }
        this.context = context;
        Observable.create((ObservableOnSubscribe<List<VideoSource>>) emitter -> {
            List<VideoSource> videoSources = AppDatabase.getInstance().historyDao()
                    .getHistoryPage(startIndex, pageSize);
            emitter.onNext(videoSources);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoSources -> {
                    // The page is added on the main thread, where addItem and the list view run.
                    if (mode == 1) {
                        // An empty page in mode 1 returns without a refresh.
                        if (videoSources.isEmpty()) {
                            return;
                        }
                        seenItems.addAll(videoSources);
                        // Copies from the set, so entries arrive in HashSet order, not query order.
                        allItems.addAll(seenItems);
                    } else {
                        seenItems.addAll(videoSources);
                        allItems.addAll(videoSources);
                    }
                    notifyDataSetChanged();
                });
    }

    @Override
    public int getCount() {
        return displayItems.isEmpty() ? 0 : displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.isEmpty() ? null : displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View currentView = null;
        if (convertView == null) {
            holder = new ViewHolder();
            currentView = LayoutInflater.from(context).inflate(R.layout.auto_text_item, parent, false);
            holder.titleView = currentView.findViewById(R.id.tv_title);
            holder.urlView = currentView.findViewById(R.id.tv_url);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            currentView = convertView;
        }
        // 赋值
        holder.titleView.setText(displayItems.get(position).getTitle());
        holder.urlView.setText(displayItems.get(position).getPageUrl());

        // A tap reports the entry, then in mode 1 empties the shown matches so the dropdown
        // closes with no rows; in the default mode the shown list is the loaded history and stays.
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(displayItems.get(position));
                }
                if (displayItems != allItems) {
                    displayItems.clear();
                }
                notifyDataSetChanged();
            }
        });
        return currentView;
    }

    /**
     * 重写Filter的performFiltering，定制过滤规则
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint == null) return null;
                // Matches go to a new list on this worker thread; publishResults hands them to
                // filteredItems (in mode 1 the shown list) on the main thread.
                List<VideoSource> matched = new ArrayList<>();
                FilterResults results = new FilterResults();
                if (allItems.isEmpty() || allItems == null) return null;
                for (VideoSource videoSource : allItems) {
                    String title = videoSource.getTitle();
                    String pageUrl = videoSource.getPageUrl();
                    if (title == null || pageUrl == null) continue;
                    // An entry matches if either contains the text and the text is shorter
                    // than pageUrl. A 10-character constraint never matches a 10-character
                    // pageUrl.
                    if ((title.contains(constraint) ||
                            pageUrl.contains(constraint)) &&
                            constraint.length() < pageUrl.length()) {
                        matched.add(videoSource);
                    }
                }

                results.values = matched;
                results.count = matched.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Refreshes whenever matching ran, also when nothing matched.
                if (results != null) {
                    filteredItems.clear();
                    filteredItems.addAll((List<VideoSource>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
        return filter;
    }

    class ViewHolder {
        TextView titleView;
        TextView urlView;
    }
}
