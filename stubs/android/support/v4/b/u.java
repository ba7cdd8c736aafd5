package android.support.v4.b;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction under its shrunk name, handing on to
 * the framework's.
 */
public class u {
    private final FragmentTransaction transaction;

    u(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** setCustomAnimations */
    public u a(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** replace */
    public u a(int containerViewId, k fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
