/*
 * Shows a headset-not-found screen inside a ConnectionActivity, with a reload button that calls
 * the activity's startConnection to try connecting again. The host must be a ConnectionActivity,
 * since onCreateView casts getActivity() to it; the other lifecycle callbacks only log under one
 * tag.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.ConnectionActivity;

public class PairingFragment extends Fragment {
    /**
     * Host activity, assigned in onCreateView. The reload listener reads it, so it stays null
     * until the view exists.
     */
    ConnectionActivity activity;

    public PairingFragment() { }

    /**
     * Reload handler. It hands control back to the activity, which restarts the connection attempt
     * and chooses the next screen.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            activity.startConnection();
        }
    };

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        Log.d("FragmentHeadsetNotFound", "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentHeadsetNotFound", "onAttach");
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d("FragmentHeadsetNotFound", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FragmentHeadsetNotFound", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_headset_not_found, container, false);
        // If the fragment is placed in any other activity type, this cast throws
        // ClassCastException.
        activity = (ConnectionActivity) getActivity();
        ImageButton btnReload = rootView.findViewById(R.id.imageButtonReload);
        // The button id comes from this layout, and the listener is attached only after activity
        // is assigned above.
        btnReload.setOnClickListener(reloadClickListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentHeadsetNotFound", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentHeadsetNotFound", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentHeadsetNotFound", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentHeadsetNotFound", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentHeadsetNotFound", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentHeadsetNotFound", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentHeadsetNotFound", "onStop");
    }
}
