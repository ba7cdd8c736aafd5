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
    public interface a {
        void a();
    }

    private boolean animating;
    private a stopListener;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /** startAnimation */
    public void a() {
        animating = true;
    }

    /** isAnimating */
    public boolean b() {
        return animating;
    }

    /** stopAnimation: the stop listener is told later, on this view's thread. */
    public void c() {
        animating = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (stopListener != null) {
                    stopListener.a();
                }
            }
        });
    }

    /** clear: stops and drops the frame. */
    public void d() {
        c();
        setImageDrawable(null);
    }

    public void setOnAnimationStop(a listener) {
        stopListener = listener;
    }
}
