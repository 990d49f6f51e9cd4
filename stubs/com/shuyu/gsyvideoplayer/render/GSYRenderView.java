// Stand-in for GSYVideoPlayer's GSYRenderView (not served): holds the TextureView the video is drawn
// on. The view keeps the video's aspect ratio inside its parent and can be turned in steps of 90
// degrees: setRotation sets the rotation, getRotation reads it, requestLayout applies it.
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class GSYRenderView {

    private final TextureView mView;
    private float mRotation;
    private int mVideoWidth;
    private int mVideoHeight;

    public GSYRenderView(Context context, TextureView.SurfaceTextureListener listener) {
        mView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                if (width == 0 || height == 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                boolean turned = Math.round(mRotation) % 180 != 0;
                // Aspect of the picture as seen on screen, after the turn. Before the video size is
                // known the picture fills the parent.
                float aspect = (float) width / height;
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    aspect = turned ? (float) mVideoHeight / mVideoWidth : (float) mVideoWidth / mVideoHeight;
                }
                int shownWidth = width;
                int shownHeight = Math.round(width / aspect);
                if (shownHeight > height) {
                    shownHeight = height;
                    shownWidth = Math.round(height * aspect);
                }
                // The view is measured before its rotation, so a turned view swaps its sides.
                if (turned) {
                    setMeasuredDimension(shownHeight, shownWidth);
                } else {
                    setMeasuredDimension(shownWidth, shownHeight);
                }
            }
        };
        mView.setSurfaceTextureListener(listener);
    }

    public TextureView getView() {
        return mView;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        mView.requestLayout();
    }

    /** Sets the rotation in degrees; requestLayout() shows it. */
    public void setRotation(float rotation) {
        mRotation = rotation % 360;
    }

    /** The rotation in degrees. */
    public float getRotation() {
        return mRotation;
    }

    /** Applies the rotation and measures the view again for it. */
    public void requestLayout() {
        mView.setRotation(mRotation);
        mView.requestLayout();
    }
}
