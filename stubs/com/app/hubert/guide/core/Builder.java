// Stand-in for NewbieGuide's Builder (not served): setLabel sets the label, setShowCounts how many
// times the guide may show for that label, addGuidePage adds a page, show() shows the pages one
// after another over the activity's content. The times shown per label are kept in
// SharedPreferences.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {

    private static final String PREFS_NAME = "NewbieGuide";

    private final Fragment fragment;
    private String label;
    private int showCounts = 1;
    private final List<GuidePage> pages = new ArrayList<>();

    public Builder(Fragment fragment) {
        this.fragment = fragment;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setShowCounts(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /** Shows the guide after the current layout pass, unless it was shown showCounts times. */
    public void show() {
        final Activity activity = fragment.getActivity();
        if (activity == null || label == null || pages.isEmpty()) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                int shown = prefs.getInt(label, 0);
                if (shown >= showCounts) {
                    return;
                }
                prefs.edit().putInt(label, shown + 1).apply();
                showPage(content, 0);
            }
        });
    }

    private void showPage(final ViewGroup content, final int index) {
        if (index >= pages.size()) {
            return;
        }
        content.addView(new GuideLayout(content.getContext(), pages.get(index), new Runnable() {
            @Override
            public void run() {
                showPage(content, index + 1);
            }
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
