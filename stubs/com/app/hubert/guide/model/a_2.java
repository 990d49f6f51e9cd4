// Stand-in for NewbieGuide's GuidePage (not served), under the short names its callers use:
// a() makes a page, a(View) adds a highlighted view, a(boolean) lets a tap anywhere dismiss the
// page, a(int, int...) sets the layout to show and the ids of its views that dismiss it.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List<View> highLights = new ArrayList<>();
    private boolean everywhereCancelable = true;
    private int layoutResId;
    private int[] clickToDismissIds = new int[0];

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(View view) {
        highLights.add(view);
        return this;
    }

    public a_2 a(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public a_2 a(int layoutResId, int... clickToDismissIds) {
        this.layoutResId = layoutResId;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    public List<View> getHighLights() {
        return highLights;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int[] getClickToDismissIds() {
        return clickToDismissIds;
    }
}
