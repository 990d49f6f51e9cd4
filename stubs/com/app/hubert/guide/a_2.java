// Stand-in for NewbieGuide's NewbieGuide (not served), under the short names its callers use:
// a(Fragment) starts a guide builder for the fragment's activity.
package com.app.hubert.guide;

import android.support.v4.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class a_2 {

    public static Builder a(Fragment fragment) {
        return new Builder(fragment);
    }
}
