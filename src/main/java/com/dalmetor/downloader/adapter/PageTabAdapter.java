/*
 * Shows open browser tabs as rows with a title, an icon loaded from the tab's icon URL with an
 * earth placeholder, and a close button. Row taps and close taps both go to one
 * OnTabClickListener, along with the tab and its position; they are ignored while no listener is
 * set. The selected tab's row gets a highlight colour, and every other row gets white.
 */
package com.dalmetor.downloader.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmetor.downloader.beans.TabInfo;
import com.dalmetor.downloader.util.ImageLoader;
import com.dalmetor.downloaderplay.R;

import java.util.List;

public class PageTabAdapter extends RecyclerView.Adapter<PageTabAdapter.TabViewHolder> {

    /**
     * Read on every bind and every count; it must not be null, because getItemCount has no guard.
     */
    private List<TabInfo> tabs;
    private OnTabClickListener listener;

    private Context context;

    public PageTabAdapter(Context context, List<TabInfo> tabs) {
        this.tabs = tabs;
        this.context = context;
    }

    /**
     * Can be set after rows are bound, because the click handlers read the field only when a click
     * happens.
     */
    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pagelist_item, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        final TabInfo tab = tabs.get(position);
        holder.bind(tab);

        // position is the value at bind time; it is final so both click handlers can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PageTabAdapter.this.listener != null) {
                    /* 点击当前tab */
                    PageTabAdapter.this.listener.onTabClick(tab, position);
                }
            }
        });

        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PageTabAdapter.this.listener != null) {
                    /* 点击删除当前tab */
                    PageTabAdapter.this.listener.onTabClose(tab, position);
                }
            }
        });

        ImageLoader.loadWithPlaceholder(context, tabs.get(position).getIconUrl(), R.mipmap.earth_icon, holder.iconView);
        // Both branches set a colour, so a recycled row never keeps the previous tab's highlight.
        if (tab.isSelected()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_color17));
        } else {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white));
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder{

        TextView titleText;
        ImageView iconView;
        ImageView closeView;
        RelativeLayout itemLayout;

        TabViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.url_page_tv);
            iconView = itemView.findViewById(R.id.page_icon_img);
            closeView = itemView.findViewById(R.id.close_img);
            itemLayout = itemView.findViewById(R.id.left_item_layout);
        }

        /**
         * Only the title is bound here; the icon, the click handlers and the background are set in
         * onBindViewHolder.
         */
        void bind(TabInfo tab) {
            titleText.setText(tab.getTitle());
        }

    }


    public interface OnTabClickListener{

        void onTabClick(TabInfo tab, int position);

        void onTabClose(TabInfo tab, int position);

    }

}
