/*
 * Receives link messages on an Android Handler and logs connection, disconnection and error events
 * while LOG_ENABLED is set.
 */
package com.zaltevio.audio.equalizer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.a.a.a.GaiaError;
import com.a.a.a.GaiaLink;

import java.lang.ref.WeakReference;

public class GaiaHandler extends Handler {

    public final static Boolean LOG_ENABLED = true;

    /**
     * Held weakly, so queued messages do not keep the activity from being garbage collected.
     */
    final WeakReference<Activity> activityRef;


    public GaiaHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is turned into a GaiaLink.Message value before the switch, and other message
        // kinds pass through without any action.
        switch (GaiaLink.Message.valueOf(msg.what)) {
            case CONNECTED: {

                if (LOG_ENABLED) Log.d("BaseGaiaHandler", "CONNECTED");

                break;
            }

            case DISCONNECTED: {

                if (LOG_ENABLED) Log.d("BaseGaiaHandler", "DISCONNECTED");

                break;
            }

            case ERROR: {

                if (LOG_ENABLED) Log.d("BaseGaiaHandler", "ERROR");

                GaiaError error = (GaiaError) msg.obj;

                break;
            }

        }
    }

}
