package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GifImageView library: an ImageView showing the first frame of the GIF given to
 * setBytes, that keeps whether its animation runs and reports each stop.
 */
public class GifImageView extends ImageView {

    /** Told after the animation has stopped. */
    public interface OnAnimationStop {
        void onAnimationStop();
    }

    private boolean animating;
    private OnAnimationStop stopListener;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /**
     * Only sets the flag, so no frames play, unlike the library's view, which animates the GIF.
     */
    public void startAnimation() {
        animating = true;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** The stop listener is told later, on this view's thread. */
    public void stopAnimation() {
        animating = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (stopListener != null) {
                    stopListener.onAnimationStop();
                }
            }
        });
    }

    /** Stops and drops the frame. */
    public void clear() {
        stopAnimation();
        setImageDrawable(null);
    }

    public void setOnAnimationStop(OnAnimationStop listener) {
        stopListener = listener;
    }
}
