/*
 * Shows the connected screen: the local headset image, a looping connection GIF, and peer details
 * pushed in from outside through updatePeerInfo. Half a second after each resume it asks
 * MainActivity to refresh the connected frame. updatePeerInfo reads rootView, so it may only be
 * called after onCreateView has run. The disconnect button starts MainActivity's disconnecting
 * path.
 */
package com.zaltevio.audio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.equalizer.HeadsetUtils;

public class Dj4Step3Fragment extends Fragment {

    // must be field because of inner listeners
    MainActivity activity;
    /**
     * Stored so updatePeerInfo can find the peer views after onCreateView returns; it is null
     * before that.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("FragmentDJ4twoStep3", "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_dj4two_step3, container, false);
        activity = (MainActivity) getActivity();

        ImageButton buttonDisconnect = rootView.findViewById(R.id.imageButtonDisconnect);
        buttonDisconnect.setOnClickListener(disconnectListener);

        final String deviceName = HeadsetCommands.device.alias;
        ImageView imageView = rootView.findViewById(R.id.imageViewLocalHeadset);
        imageView.setImageResource(HeadsetUtils.getPairImage(deviceName, false));

        GifImageView connectionGif = rootView.findViewById(R.id.imageViewConnection);
        // Plays a fixed asset that does not depend on the device alias.
        HeadsetUtils.loadGifFromAssets(activity, connectionGif,  "peer_connect.gif");
        connectionGif.startAnimation();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentDJ4twoStep3", "onAttach");
    }

    /**
     * Each argument is applied only when non-null, so a caller can update one field:
     * updatePeerInfo(null, 80, null) changes only the battery text to "80" and leaves the name and
     * image as they were.
     */
    public void updatePeerInfo(String name, Integer headsetBatteryActualLevel, String deviceName) {

        if (deviceName != null) {
            ImageView imageView = rootView.findViewById(R.id.imageViewPeerHeadset);
            // Passes true for the peer image, where onCreateView passes false for the local
            // headset.
            imageView.setImageResource(HeadsetUtils.getPairImage(deviceName, true));
        }

        if (headsetBatteryActualLevel != null) {
            TextView textView = rootView.findViewById(R.id.textViewPeerBatteryLevel);
            // Shows the raw number with no unit or percent sign added.
            textView.setText(headsetBatteryActualLevel.toString());
        }

        if (name != null) {
            TextView textView = rootView.findViewById(R.id.textViewPeerName);
            textView.setText(name);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentDJ4twoStep3", "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FragmentDJ4twoStep3", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentDJ4twoStep3", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentDJ4twoStep3", "onResume");

        // Each resume creates a new handler and posts one more refresh, delayed 500 ms until after
        // onResume returns.
        Handler handler = new Handler();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                activity.refreshConnectedFrame();
            }
        };

        handler.postDelayed(r, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentDJ4twoStep3", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentDJ4twoStep3", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentDJ4twoStep3", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentDJ4twoStep3", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentDJ4twoStep3", "onDetach");
    }

    private OnClickListener disconnectListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts the disconnect through the activity rather than tearing anything down here.
            activity.onDisconnecting();
        }
    };

}
