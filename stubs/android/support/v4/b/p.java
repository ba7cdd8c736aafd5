package android.support.v4.b;

import android.app.FragmentManager;

import java.util.List;

/**
 * Stand-in for the support library's FragmentManager, wrapping the activity's framework
 * FragmentManager.
 */
public class p {
    private final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public u a() {
        return new u(manager.beginTransaction());
    }

    /** getFragments: the added fragments, or null while none was ever added. */
    @SuppressWarnings("unchecked")
    public List<k> c() {
        List fragments = manager.getFragments();
        return fragments.isEmpty() ? null : fragments;
    }
}
