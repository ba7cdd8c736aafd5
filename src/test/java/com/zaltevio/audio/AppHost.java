package com.zaltevio.audio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.a.a.a.GaiaLink;
import com.zaltevio.audio.activities.ConnectionActivity;
import com.zaltevio.audio.activities.MainActivity;
import com.zaltevio.audio.equalizer.HeadsetCommands;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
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
        // Static state outlives a single test, so every test starts by clearing the link, the
        // device, the name and the queues.
        GaiaLink.getInstance().disconnect();
        HeadsetCommands.device = null;
        HeadsetCommands.lastName = "";
        HeadsetCommands.clearQueues();
        // These fields are set by name through reflection. Renaming them breaks this at run time,
        // not at compile time.
        ReflectionHelpers.setStaticField(HeadsetCommands.class, "sending", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(HeadsetCommands.class, "pendingValues").clear();
        ReflectionHelpers.setStaticField(ConnectionActivity.class, "returnedFromMain", false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowHeadsetDevice.HEADSETS.clear();
        ShadowHeadsetDevice.HEADSETS.put(HEADSET, headset);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // LinkedHashSet keeps HEADSET ahead of OTHER in the bonded order.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(adapter.getRemoteDevice(HEADSET));
        bonded.add(adapter.getRemoteDevice(OTHER));
        shadowOf(adapter).setBondedDevices(bonded);
        return adapter;
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is on the wall clock, not the looper clock, because idle does not move
        // scheduled time.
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

    /** Launches ConnectionActivity and waits for its list of headsets after the 2 s rescan. */
    public static ActivityController<ConnectionActivity> launch() {
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // Moves the looper clock past the 2 s delay before the scan starts.
        advance(2000);
        // The list view is absent until its fragment is shown, hence the null check.
        waitFor(() -> rows(connection.get()) != null && rows(connection.get()).getChildCount() > 0);
        return connection;
    }

    public static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.rv_devices_list);
    }

    /** The row of the headset with the given display name. */
    public static View row(Activity activity, String name) {
        RecyclerView rows = rows(activity);
        // Only rows currently laid out in the RecyclerView are searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.textViewDeviceName);
            if (text != null && text.getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the headset's row and opens the MainActivity that it starts. */
    public static ActivityController<MainActivity> openMain(ActivityController<ConnectionActivity> connection) {
        // "Zaltevio Pro" is the name a default Headset shows in the list.
        row(connection.get(), "Zaltevio Pro").performClick();
        waitFor(() -> shadowOf(connection.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(connection.get()).getNextStartedActivity();
        // The first screen is paused and stopped before the next one is set up, matching a real
        // switch between screens.
        connection.pause().stop();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return main;
    }

    /**
     * Waits until every queued command has been answered and the queue has stayed idle for a tenth
     * of a second, so that replies still on the link (one per band packet) have been handled too.
     */
    public static void settle() {
        // An array, so the lambda can update it.
        long[] idleSince = {0};
        waitFor(() -> {
            if (ReflectionHelpers.<Boolean>getStaticField(HeadsetCommands.class, "sending")) {
                // Reset each time sending is seen, so the 100 ms count from the last busy moment.
                idleSince[0] = 0;
                return false;
            }
            if (idleSince[0] == 0) {
                idleSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - idleSince[0] >= 100;
        });
    }

    /** Taps the view that shows the given text. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked. get(0) throws if no view shows the text.
        found.get(0).performClick();
        // Runs the work the click posts.
        advance(10);
    }

    /** The fragment shown in the given container. */
    public static Object shown(Activity activity, int containerId) {
        return activity.getFragmentManager().findFragmentById(containerId);
    }

    /** Moves the clock on and runs what falls due. */
    public static void advance(long millis) {
        // Moves the looper clock by millis and runs every task falling due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
