package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its shrunk name: hands each framework
 * lifecycle call on to the shrunk method that the app's fragments override.
 */
public class k extends Fragment {

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onAttach */
    public void a(Activity activity) { }

    /** onCreate */
    public void c(Bundle savedInstanceState) { }

    /** onActivityCreated */
    public void e(Bundle savedInstanceState) { }

    /** onStart */
    public void g() { }

    /** onResume */
    public void h() { }

    /** onPause */
    public void i() { }

    /** onStop */
    public void j() { }

    /** onDestroyView */
    public void k() { }

    /** onDestroy */
    public void l() { }

    /** onDetach */
    public void n() { }

    public final Activity b() {
        return getActivity();
    }

    public final Resources c() {
        return getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        g();
    }

    @Override
    public void onResume() {
        super.onResume();
        h();
    }

    @Override
    public void onPause() {
        super.onPause();
        i();
    }

    @Override
    public void onStop() {
        super.onStop();
        j();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        k();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        l();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        n();
    }
}
