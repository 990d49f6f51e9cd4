// Stand-in for NewbieGuide's NewbieGuide (not served): with(Fragment) starts a guide builder for
// the fragment's activity.
package com.app.hubert.guide;

import android.support.v4.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }
}
