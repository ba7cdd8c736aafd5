package com.a.b.a;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.a.a.a.GaiaLink;

/**
 * Base of both screens: holds the shared headset link and the Bluetooth adapter, points the link's
 * events at the screen in front, and follows Bluetooth being turned on and off.
 */
public abstract class BaseActivity extends Activity {
    /** The headset link, shared by both screens. */
    protected GaiaLink link;
    protected BluetoothAdapter bluetoothAdapter;

    private Handler handler;

    /**
     * Only STATE_ON and STATE_OFF act. The turning-on and turning-off states, and a missing extra
     * (read as ERROR), are ignored.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                onBluetoothOn();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothOff();
            }
        }
    };

    /** The handler that gets the link's events while this screen is in front. */
    protected abstract Handler createHandler();

    /** Bluetooth has been turned on. */
    public void onBluetoothOn() { }

    /** Bluetooth has been turned off: the link is dropped. */
    public void onBluetoothOff() {
        // Subclasses that override this drop the link only if they call super.
        link.disconnect();
    }

    /** The fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper around the platform fragment manager is made on every call.
        return new FragmentManager(getFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = GaiaLink.getInstance();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        handler = createHandler();
        // A new screen takes the link's events from its creation on, as its fragments may send.
        link.setReceiveHandler(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The link is shared, so the last screen to set its handler gets the events. Setting it
        // again on each resume takes them back after the other screen had them.
        link.setReceiveHandler(handler);
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so Bluetooth changes while paused are not
        // seen.
        unregisterReceiver(bluetoothStateReceiver);
    }
}
