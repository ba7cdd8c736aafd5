package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the support library's ContextCompat, handing on to the framework. */
public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        // No fallback below API 21, unlike ContextCompat.
        return context.getDrawable(id);
    }
}
