/*
 * Shows an animated wave GIF while a ConnectionActivity is connecting. onCreateView loads the
 * asset into a GifImageView, onStart starts playback, and onStop and onDetach stop it, so the
 * animation runs only while the fragment is started. The fragment lifecycle calls onCreateView
 * before onStart, so animationView is set before playback begins. The remaining callbacks only
 * log.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.ConnectionActivity;
import com.zaltevio.audio.equalizer.HeadsetUtils;

public class LaunchAnimationFragment extends Fragment {
    /**
     * Host activity, taken from getActivity() in onCreateView; it supplies the context for loading
     * the GIF asset.
     */
    ConnectionActivity activity;
    /**
     * GIF view found in onCreateView and used later by onStart, onStop and onDetach.
     */
    GifImageView animationView;

    public LaunchAnimationFragment() { }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        Log.d("FragmentLaunchAnimation", "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentLaunchAnimation", "onAttach");
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d("FragmentLaunchAnimation", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FragmentLaunchAnimation", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_launch_animation, container, false);
        activity = (ConnectionActivity) getActivity();
        animationView = rootView.findViewById(R.id.imageViewAnimation);
        // Gives the helper the host activity, the target view and the asset name; playback itself
        // begins in onStart.
        HeadsetUtils.loadGifFromAssets(activity, animationView, "bg_wave.gif");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentLaunchAnimation", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentLaunchAnimation", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentLaunchAnimation", "onDetach");
        // Stops playback once more at detach, after onStop has already run; the field still holds
        // the view from onCreateView.
        animationView.stopAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentLaunchAnimation", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentLaunchAnimation", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentLaunchAnimation", "onStart");
        // Starts here and stops in onStop, so a fragment that is stopped and then started again
        // restarts the animation.
        animationView.startAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentLaunchAnimation", "onStop");
        animationView.stopAnimation();
    }
}
