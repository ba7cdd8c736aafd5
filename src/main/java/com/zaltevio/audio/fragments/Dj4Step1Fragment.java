/*
 * Shows a start screen with a picture of the local headset, picked from the current device alias,
 * and a button that hands control back to the hosting MainActivity. onCreateView caches the
 * activity reference so the click listener can reach it later. The other lifecycle overrides only
 * call the superclass and log the callback name.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.equalizer.HeadsetUtils;

public class Dj4Step1Fragment extends Fragment {

    // must be field because of inner listeners
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("FragmentDJ4twoStep1", "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_dj4two_step1, container, false);
        // The cast assumes the host is a MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();

        final Button buttonStart = rootView.findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(startListener);

        // Reads the alias of the headset held in the static HeadsetCommands.device, so that field
        // must be set before this view is built.
        final String deviceName = HeadsetCommands.device.alias;
        ImageView imageView = rootView.findViewById(R.id.imageViewLocalHeadset);
        // Passes false, as Dj4Step3Fragment does for its local headset image; that fragment passes
        // true for the peer headset.
        imageView.setImageResource(HeadsetUtils.getPairImage(deviceName, false));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentDJ4twoStep1", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentDJ4twoStep1", "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FragmentDJ4twoStep1", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentDJ4twoStep1", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentDJ4twoStep1", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentDJ4twoStep1", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentDJ4twoStep1", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentDJ4twoStep1", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentDJ4twoStep1", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentDJ4twoStep1", "onDetach");
    }

    /**
     * Only reachable through the button inflated in onCreateView, so activity is already set when
     * it fires.
     */
    private OnClickListener startListener = new OnClickListener() {

        public void onClick(View v) {
            // Delegates the next step to MainActivity; this fragment keeps no connection state of
            // its own.
            activity.showConnectingFrame();
        }
    };



}
