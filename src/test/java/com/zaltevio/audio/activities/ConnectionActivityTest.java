/*
 * Tests the connection screen against headsets reached through ShadowHeadsetDevice. It covers the
 * launch animation and its two-second delay, the Bluetooth-off and nothing-found screens, the
 * order of the headset list, auto-opening a single remembered headset, remembering chosen
 * addresses, reloading, and coming back from the main screen. Each test starts from AppHost.setUp,
 * with one headset and one other bonded device. The commands counted in a Headset's received list
 * show how often the app reached it.
 */
package com.zaltevio.audio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.AppHost;
import com.zaltevio.audio.R;
import com.zaltevio.audio.ShadowHeadsetDevice;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.fragments.BluetoothOffFragment;
import com.zaltevio.audio.fragments.HeadsetListFragment;
import com.zaltevio.audio.fragments.PairingFragment;
import com.zaltevio.audio.fragments.LaunchAnimationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import headset.Headset;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class ConnectionActivityTest {
    private final Headset headset = new Headset();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = AppHost.setUp(headset);
    }

    /**
     * Writes the address list the way the app reads it: each address ends with a comma, under the
     * same file and key name. commit() writes synchronously, so the value is in place before the
     * activity is built.
     */
    private static void remember(String addresses) {
        RuntimeEnvironment.getApplication().getSharedPreferences("EVER_CONNECTED_ARRAY_KEY", 0).edit()
                .putString("EVER_CONNECTED_ARRAY_KEY", addresses).commit();
    }

    private static String remembered() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EVER_CONNECTED_ARRAY_KEY", 0)
                .getString("EVER_CONNECTED_ARRAY_KEY", null);
    }

    private int count(int command) {
        return Collections.frequency(headset.received, command);
    }

    /**
     * Waits for the next started intent and then pops it, so a later peek sees only activities
     * started after this call.
     */
    private static Intent started(ActivityController<ConnectionActivity> connection) {
        AppHost.waitFor(() -> shadowOf(connection.get()).peekNextStartedActivity() != null);
        return shadowOf(connection.get()).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheAnimationThenConnectsAfterTwoSeconds() {
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // Right after setup, the container already shows the launch fragment with its GIF running.
        assertTrue(AppHost.shown(connection.get(), R.id.activity_connection) instanceof LaunchAnimationFragment);
        GifImageView animation = connection.get().findViewById(R.id.imageViewAnimation);
        assertNotNull(animation.getDrawable());
        assertTrue(animation.isAnimating());
        AppHost.advance(1900);
        assertTrue(headset.received.isEmpty());
        // Pausing at 1.9 s and letting 2 s pass must still send nothing, so the pending step does
        // not fire while paused. After resuming and another 2 s, exactly one 0x0104 arrives.
        connection.pause();
        AppHost.advance(2000);
        assertTrue(headset.received.isEmpty());
        connection.resume();
        AppHost.advance(2000);
        AppHost.waitFor(() -> count(0x0104) == 1);
    }

    @Test
    public void bluetoothOffAsksForBluetoothAndStartsAgainByReloadOrWhenItTurnsOn() {
        // With Bluetooth off, the screen shows BluetoothOffFragment and starts the system's enable
        // request.
        shadowOf(adapter).setEnabled(false);
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        AppHost.advance(2000);
        assertTrue(AppHost.shown(connection.get(), R.id.activity_connection) instanceof BluetoothOffFragment);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(connection).getAction());

        shadowOf(adapter).setEnabled(true);
        // Once Bluetooth is on again, tapping reload restarts the scan; rows appearing show that
        // it ran.
        connection.get().findViewById(R.id.imageButtonReload).performClick();
        AppHost.waitFor(() -> AppHost.rows(connection.get()) != null && AppHost.rows(connection.get()).getChildCount() > 0);

        // This broadcast reaches the receiver that BaseActivity registers in onResume, whose
        // STATE_ON branch calls onBluetoothOn. A second 0x0104 shows that this path scans again
        // too.
        connection.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppHost.waitFor(() -> count(0x0104) == 2);
    }

    @Test
    public void noHeadsetShowsNotFoundAndReloadStartsAgain() {
        // With no Headset registered, every RFCOMM connect fails, so after the two-second wait the
        // screen falls back to PairingFragment.
        ShadowHeadsetDevice.HEADSETS.clear();
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        AppHost.advance(2000);
        AppHost.waitFor(() -> AppHost.shown(connection.get(), R.id.activity_connection) instanceof PairingFragment);

        // After the headset is registered again, reload lists it with the battery of 80 that a new
        // Headset gives.
        ShadowHeadsetDevice.HEADSETS.put(AppHost.HEADSET, headset);
        connection.get().findViewById(R.id.imageButtonReload).performClick();
        AppHost.waitFor(() -> AppHost.shown(connection.get(), R.id.activity_connection) instanceof HeadsetListFragment);
        assertEquals("80", ((TextView) AppHost.row(connection.get(), "Zaltevio Pro")
                .findViewById(R.id.textViewBatteryPercentage)).getText().toString());
    }

    @Test
    public void noBondedDeviceShowsNotFound() {
        // An empty bonded set must show PairingFragment as soon as the two seconds pass, checked
        // without waiting further.
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        AppHost.advance(2000);
        assertTrue(AppHost.shown(connection.get(), R.id.activity_connection) instanceof PairingFragment);
    }

    @Test
    public void scanListsRememberedHeadsetsFirstWithNameBatteryAndImage() {
        // Adds a second headset at its own address, bonded and remembered. The scan then covers
        // three bonded devices: this one, the default headset, and OTHER, which has no Headset and
        // is left out of the list.
        Headset other = new Headset();
        other.model = "ZT-242";
        other.name = "M242-Bravo Long Name";
        other.nameSource = 3;
        other.battery = 35;
        String otherAddress = "AA:BB:CC:DD:EE:01";
        ShadowHeadsetDevice.HEADSETS.put(otherAddress, other);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(adapter.getRemoteDevice(otherAddress));
        shadowOf(adapter).setBondedDevices(bonded);
        remember(otherAddress + ",");

        ActivityController<ConnectionActivity> connection = AppHost.launch();
        assertEquals(3, AppHost.rows(connection.get()).getChildCount());
        View first = AppHost.rows(connection.get()).getChildAt(0);
        // The remembered headset comes first. Its stored name "M242-Bravo Long Name" is shown as
        // "Bravo Long Name", its battery as 35, and it gets img_headset_2, while the default
        // headset gets img_headset_1.
        assertEquals("Bravo Long Name", ((TextView) first.findViewById(R.id.textViewDeviceName)).getText().toString());
        assertEquals("35", ((TextView) first.findViewById(R.id.textViewBatteryPercentage)).getText().toString());
        assertEquals(R.mipmap.img_headset_2, shadowOf(((ImageView) first.findViewById(R.id.imageViewLocalHeadset))
                .getDrawable()).getCreatedFromResId());
        // The middle row has no name view, so three rows hold only two headsets.
        assertNull(AppHost.rows(connection.get()).getChildAt(1).findViewById(R.id.textViewDeviceName));
        View last = AppHost.rows(connection.get()).getChildAt(2);
        assertEquals("Zaltevio Pro", ((TextView) last.findViewById(R.id.textViewDeviceName)).getText().toString());
        assertEquals(R.mipmap.img_headset_1, shadowOf(((ImageView) last.findViewById(R.id.imageViewLocalHeadset))
                .getDrawable()).getCreatedFromResId());
        assertTrue(other.received.containsAll(java.util.Arrays.asList(0x0107, 0x0108)));
    }

    @Test
    public void aSingleRememberedHeadsetOpensByItselfAfterHalfASecond() {
        // Only HEADSET is remembered, so exactly one remembered headset is found. It does not open
        // when the list first appears, only 500 ms later.
        remember(AppHost.HEADSET + ",");
        ActivityController<ConnectionActivity> connection = AppHost.launch();
        assertNull(shadowOf(connection.get()).peekNextStartedActivity());
        AppHost.advance(500);
        assertEquals(MainActivity.class.getName(), started(connection).getComponent().getClassName());
    }

    @Test
    public void tappingARowShowsLoadingRemembersAndOpensMainActivity() {
        ActivityController<ConnectionActivity> connection = AppHost.launch();
        View row = AppHost.row(connection.get(), "Zaltevio Pro");
        // While connecting, the row swaps its pair button for the loading GIF; INVISIBLE keeps the
        // button's space in the layout.
        row.findViewById(R.id.buttonPair).performClick();
        GifImageView loading = row.findViewById(R.id.imageViewPair);
        assertTrue(loading.isAnimating());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.buttonPair).getVisibility());

        assertEquals(MainActivity.class.getName(), started(connection).getComponent().getClassName());
        // The chosen device is handed to MainActivity through the static HeadsetCommands.device,
        // and its address is remembered with a trailing comma.
        assertEquals(AppHost.HEADSET, HeadsetCommands.device.device.getAddress());
        assertEquals(AppHost.HEADSET + ",", remembered());
    }

    @Test
    public void rememberingMovesTheAddressLastAndKeepsTheNewestEight() {
        // Worked case: the stored list is HEADSET followed by A1 to A8, nine entries in all.
        // HEADSET is the only remembered bonded headset, so it opens by itself after 500 ms.
        // Remembering it moves it to the end and keeps the newest eight, dropping A1, which leaves
        // A2 to A8 followed by HEADSET.
        StringBuilder addresses = new StringBuilder(AppHost.HEADSET + ",");
        for (int i = 1; i <= 8; i++) {
            addresses.append("A").append(i).append(",");
        }
        remember(addresses.toString());
        ActivityController<ConnectionActivity> connection = AppHost.launch();
        AppHost.advance(500);
        started(connection);
        assertEquals("A2,A3,A4,A5,A6,A7,A8," + AppHost.HEADSET + ",", remembered());
    }

    @Test
    public void reloadIconScansAgainAndIsIgnoredWhileAScanRuns() {
        ActivityController<ConnectionActivity> connection = AppHost.launch();
        GifImageView reload = connection.get().findViewById(R.id.imageViewReload);
        // The first tap starts a scan and the GIF. A second tap while it animates must not start
        // another scan, so once it stops the headset has seen two 0x0104: one from the launch and
        // one from the reload.
        reload.performClick();
        assertTrue(reload.isAnimating());
        reload.performClick();
        AppHost.waitFor(() -> !reload.isAnimating());
        assertEquals(2, count(0x0104));
    }

    @Test
    public void backFromMainListsTheChosenHeadsetOrScansAgainWhenItsLinkDropped() {
        ActivityController<ConnectionActivity> connection = AppHost.launch();
        AppHost.row(connection.get(), "Zaltevio Pro").performClick();
        started(connection);
        // Coming back after a row was chosen lists only the chosen headset with no new scan, so
        // there is still one 0x0104 after two seconds.
        connection.pause().stop().restart().resume();
        AppHost.advance(2000);
        assertEquals(1, AppHost.rows(connection.get()).getChildCount());
        assertEquals(1, count(0x0104));

        // With the handed-over device marked hidden, resuming starts over from the launch
        // animation and scans again after two seconds.
        HeadsetCommands.device.hidden = true;
        connection.pause().stop().restart().resume();
        assertTrue(AppHost.shown(connection.get(), R.id.activity_connection) instanceof LaunchAnimationFragment);
        AppHost.advance(2000);
        AppHost.waitFor(() -> AppHost.shown(connection.get(), R.id.activity_connection) instanceof HeadsetListFragment);
        assertEquals(2, count(0x0104));
        // The earlier tap remembered HEADSET, yet after coming back from the main screen it is not
        // opened by itself after 500 ms.
        AppHost.advance(500);
        assertNull(shadowOf(connection.get()).peekNextStartedActivity());
    }
}
