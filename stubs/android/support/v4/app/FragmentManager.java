package android.support.v4.app;

import java.util.List;

/**
 * Stand-in for the support library's FragmentManager, wrapping the activity's framework
 * FragmentManager.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** The added fragments, or null while none was ever added. */
    @SuppressWarnings("unchecked")
    public List<Fragment> getFragments() {
        List fragments = manager.getFragments();
        return fragments.isEmpty() ? null : fragments;
    }
}
