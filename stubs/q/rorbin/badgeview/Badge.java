// Stand-in for q.rorbin badgeview's Badge (not served): setGravityOffset sets the offset from the
// target's top end corner, bindTarget binds the target, setBadgeNumber sets the number,
// setOnDragStateChangedListener sets the drag state listener.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View targetView);

    Badge setBadgeNumber(int badgeNumber);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    interface OnDragStateChangedListener {
        /** The badge was cleared by the user. */
        int STATE_SUCCEED = 5;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
