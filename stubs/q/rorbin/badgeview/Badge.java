// Stand-in for q.rorbin badgeview's Badge (not served), under the short method names its callers
// use: a(float, float, boolean) sets the offset from the target's top end corner, a(View) binds
// the target, a(int) sets the number, a(listener) sets the drag state listener.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge a(float offsetX, float offsetY, boolean isDpValue);

    Badge a(View targetView);

    Badge a(int badgeNumber);

    Badge a(OnDragStateChangedListener listener);

    interface OnDragStateChangedListener {
        /** dragState 5 means the badge was cleared by the user. */
        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
