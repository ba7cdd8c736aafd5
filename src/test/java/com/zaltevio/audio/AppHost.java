package com.zaltevio.audio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.a.a.a.c;
import com.zaltevio.audio.equalizer.HeadsetCommands;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import headset.Headset;

/**
 * The host's part, shared by the start and the tests: Bluetooth on, a headset stand-in and another
 * bonded device, and waiting on the main looper for what the link brings.
 */
public final class AppHost {
    public static final String HEADSET = "00:11:22:33:44:55";
    public static final String OTHER = "66:77:88:99:AA:BB";

    private AppHost() { }

    /** Fresh app state; Bluetooth on with the given headset and another device bonded. */
    public static BluetoothAdapter setUp(Headset headset) {
        c.a().b();
        HeadsetCommands.device = null;
        HeadsetCommands.lastName = "";
        HeadsetCommands.clearQueues();
        ReflectionHelpers.setStaticField(HeadsetCommands.class, "sending", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(HeadsetCommands.class, "pendingValues").clear();
        ReflectionHelpers.setStaticField(com.zaltevio.audio.activities.ConnectionActivity.class, "returnedFromMain", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowHeadsetDevice.HEADSETS.clear();
        ShadowHeadsetDevice.HEADSETS.put(HEADSET, headset);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(adapter.getRemoteDevice(HEADSET));
        bonded.add(adapter.getRemoteDevice(OTHER));
        shadowOf(adapter).setBondedDevices(bonded);
        return adapter;
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the clock on and runs what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
