/*
 * Shows a scanning screen while a connection is attempted: it plays the device's scan GIF, cycles
 * a tip image between two GIFs, and tells MainActivity it is connecting once its view is built.
 * The tip cycle is a self-rescheduling chain on tipHandler: each animateTip call fades the tip
 * out, swaps in the next GIF when the fade ends, and posts itself again 7.5 seconds later.
 * onDestroyView clears the pending callbacks on that handler, which ends the chain. The disconnect
 * button returns the activity to idle.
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
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.equalizer.HeadsetUtils;

public class Dj4Step2Fragment extends Fragment {

    // must be field because of inner listeners
    MainActivity activity;

    /**
     * Index of the tip to show next; the fade-end handler wraps it back to 0 after 1, so only 0
     * and 1 occur.
     */
    Integer tipIndex = 0; //0: hand, 1:scan;
    /**
     * Kept as a field because animateTip looks up the tip view again on each repeat.
     */
    View rootView;
    /**
     * One handler shared by every repeat, so a single removeCallbacksAndMessages call in
     * onDestroyView stops the whole chain.
     */
    Handler tipHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("FragmentDJ4twoStep2", "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_dj4two_step2, container, false);
        activity = (MainActivity) getActivity();

        ImageButton buttonDisconnect = rootView.findViewById(R.id.imageButtonDisconnect);
        buttonDisconnect.setOnClickListener(disconnectListener);

        final String deviceName = HeadsetCommands.device.alias;
        GifImageView imageView = rootView.findViewById(R.id.imageViewLocalHeadset);
        // The scan GIF name depends on the device alias; its bytes are loaded into the view before
        // the animation starts.
        String scanGif = HeadsetUtils.getScanGif(deviceName);
        HeadsetUtils.loadGifFromAssets(activity, imageView, scanGif);
        imageView.startAnimation();

        // Starts the tip loop; the first tip appears when the first fade-out ends, not
        // immediately.
        animateTip();

        // Called on every view creation, so recreating the view notifies the activity again.
        activity.onConnecting();

        return rootView;
    }

    /**
     * Runs one tip cycle and schedules the next one on tipHandler.
     */
    private void animateTip() {

        final GifImageView tipBox = rootView.findViewById(R.id.imageViewTips);

        // Stops the GIF currently playing in the tip box before it fades out.
        tipBox.stopAnimation(); //stop playing

        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        tipBox.startAnimation(anim);

        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // Sets a static image first, then loads the animated GIF of the same tip over it.
                tipBox.setImageResource((tipIndex == 0)? R.mipmap.tip_hand : R.mipmap.tip_scan);

                String gifName = (tipIndex == 0)? "tip_hand.gif" : "tip_scan.gif";
                HeadsetUtils.loadGifFromAssets(activity, tipBox,  gifName);
                tipBox.startAnimation();
                // Example: with tipIndex 0 the hand tip is shown and the index becomes 1; on the
                // next cycle the scan tip is shown, the index goes to 2 and is reset to 0.
                tipIndex++;
                if (tipIndex > 1) tipIndex = 0;
            }
        });

        // The loop runs every 7500 ms until the view is destroyed, which removes this callback.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                animateTip();
            }
        };

        // Each call posts exactly one successor, so the loop continues only while callbacks remain
        // on tipHandler.
        tipHandler.postDelayed(r, 7500); //7.5 seconds
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("FragmentDJ4twoStep2", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentDJ4twoStep2", "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FragmentDJ4twoStep2", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentDJ4twoStep2", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentDJ4twoStep2", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("FragmentDJ4twoStep2", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("FragmentDJ4twoStep2", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("FragmentDJ4twoStep2", "onDestroyView");
        // Passing null removes every pending callback and message on this handler, so animateTip
        // no longer runs against the destroyed view.
        tipHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("FragmentDJ4twoStep2", "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("FragmentDJ4twoStep2", "onDetach");
    }

    private OnClickListener disconnectListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Returns the activity to its idle state; the tip loop keeps going until onDestroyView
            // clears it.
            activity.onIdle();
        }
    };




}
