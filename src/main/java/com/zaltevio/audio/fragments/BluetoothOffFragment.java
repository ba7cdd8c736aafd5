/*
 * Shows a Bluetooth-off screen inside a ConnectionActivity and asks the system to turn Bluetooth
 * on. As soon as its view is built, it fires the system enable-Bluetooth request and wires a
 * reload button to the activity's startConnection, so the activity decides what to show next. The
 * host must be a ConnectionActivity because onCreateView casts getActivity() to that type. The
 * other lifecycle callbacks only log under one tag.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.ConnectionActivity;

public class BluetoothOffFragment extends Fragment {
    /**
     * Host activity. It is set in onCreateView and stays null until then, so the reload listener
     * only works once the view has been created.
     */
    ConnectionActivity activity;

    public BluetoothOffFragment() { }

    /**
     * Reload handler. It retries by calling back into the activity and reads the field set in
     * onCreateView, so it must not run before that point.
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
        Log.d("FragmentNoBluetooth", "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentNoBluetooth", "onAttach");
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d("FragmentNoBluetooth", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("FragmentNoBluetooth", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_no_bluetooth, container, false);
        // If the fragment is placed in any other activity type, this cast throws
        // ClassCastException.
        activity = (ConnectionActivity) getActivity();
        ImageButton btnReload = rootView.findViewById(R.id.imageButtonReload);
        btnReload.setOnClickListener(reloadClickListener);
        // Sends the standard ACTION_REQUEST_ENABLE intent with request code 1. Because it sits in
        // onCreateView, the system prompt is raised again each time the view is recreated, not
        // only once per fragment.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 1);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentNoBluetooth", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentNoBluetooth", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentNoBluetooth", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentNoBluetooth", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentNoBluetooth", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentNoBluetooth", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentNoBluetooth", "onStop");
    }
}
