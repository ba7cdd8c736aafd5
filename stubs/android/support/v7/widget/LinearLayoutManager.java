package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the support library's LinearLayoutManager: RecyclerView's rows already stack. */
public class LinearLayoutManager {
    public LinearLayoutManager(Context context) { }
}
