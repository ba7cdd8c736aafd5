/*
 * Drives the main screen under Robolectric against a Headset. The tests set its fields to change
 * what the app sees and read its fields to check what the app sent. Before each test, setUp hands
 * the headset to AppHost, launches the connection screen and opens the main screen from that
 * controller. The tests then walk the share tab through its three steps, check the settings rows,
 * the rename dialog and the option choices, and close the link.
 */
package com.zaltevio.audio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.AppHost;
import com.zaltevio.audio.R;
import com.zaltevio.audio.ShadowHeadsetDevice;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.fragments.Dj4Step1Fragment;
import com.zaltevio.audio.fragments.Dj4Step2Fragment;
import com.zaltevio.audio.fragments.Dj4Step3Fragment;
import com.zaltevio.audio.fragments.HeadsetListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import headset.Headset;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class ShareAndSettingsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh Headset. peerState,
     * peerBattery and searching drive the app; received, nameSource, lowBatteryPrompt and
     * autoPowerOff record what it sent.
     */
    private final Headset headset = new Headset();
    private ActivityController<ConnectionActivity> connection;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppHost.setUp(headset);
        connection = AppHost.launch();
        main = AppHost.openMain(connection);
    }

    private void click(String text) {
        AppHost.click(main.get(), text);
    }

    /**
     * The id is looked up only inside the tab layout, so it must belong to the fragment shown
     * there. An id outside it gives null and a NullPointerException on performClick.
     */
    private void clickView(int id) {
        main.get().findViewById(R.id.activity_main_tab_layout).findViewById(id).performClick();
        AppHost.advance(10);
    }

    private Object tab() {
        return AppHost.shown(main.get(), R.id.activity_main_tab_layout);
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private void heartbeat() {
        AppHost.settle();
        AppHost.advance(2000);
        AppHost.settle();
    }

    private void heartbeatUntil(Class<?> step) {
        // Stops as soon as the tab shows step, and runs no round if it already does. After five
        // rounds without it, the assertTrue below fails.
        for (int beat = 0; beat < 5 && !step.isInstance(tab()); beat++) {
            heartbeat();
        }
        assertTrue(step.isInstance(tab()));
    }

    private ExpandableListView settings() {
        click("Settings");
        return main.get().findViewById(R.id.listSettingItems);
    }

    /**
     * Builds the group view from the adapter instead of reading it off the screen, so a row's
     * value can be read whether or not the list has laid it out.
     */
    private String row(ExpandableListView list, int group) {
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(R.id.textViewValue)).getText().toString();
    }

    @Test
    public void shareStartSearchesAndItsDisconnectReturnsToStepOne() {
        click("Share");
        assertTrue(tab() instanceof Dj4Step1Fragment);
        assertEquals(R.mipmap.img_pair_headset_mythro, shadowOf(((ImageView) main.get()
                .findViewById(R.id.activity_main_tab_layout).findViewById(R.id.imageViewLocalHeadset))
                .getDrawable()).getCreatedFromResId());
        click("Start");
        assertTrue(tab() instanceof Dj4Step2Fragment);
        GifImageView scan = main.get().findViewById(R.id.activity_main_tab_layout).findViewById(R.id.imageViewLocalHeadset);
        assertTrue(scan.isAnimating());
        AppHost.waitFor(() -> headset.searching);
        ImageView tips = main.get().findViewById(R.id.imageViewTips);

        clickView(R.id.imageButtonDisconnect);
        assertTrue(tab() instanceof Dj4Step1Fragment);
        Object tip = tips.getDrawable();
        // The tips drawable must stay the very same object through advance(7500) once step one is
        // back.
        AppHost.advance(7500);
        assertSame(tip, tips.getDrawable());
        // Disconnecting from step two must end with 0x030A among the received commands and
        // searching false.
        AppHost.waitFor(() -> headset.received.contains(0x030A) && !headset.searching);
    }

    @Test
    public void heartbeatShowsTheConnectedPeerAndStepThreeDisconnects() {
        click("Share");
        click("Start");
        // If Start already shows step two, this passes without a round. The next call then polls
        // until step three shows.
        heartbeatUntil(Dj4Step2Fragment.class);
        heartbeatUntil(Dj4Step3Fragment.class);
        AppHost.advance(500);
        AppHost.waitFor(() -> text(R.id.textViewPeerName).equals("Friend"));
        assertEquals("60", text(R.id.textViewPeerBatteryLevel));
        assertEquals(R.mipmap.img_pair_headset_revise_vortex, shadowOf(((ImageView) main.get()
                .findViewById(R.id.imageViewPeerHeadset)).getDrawable()).getCreatedFromResId());
        // Pausing and resuming must not stop peer updates: a battery of 45 set afterwards must
        // still reach the screen within advance(30000).
        main.pause().resume();
        AppHost.settle();
        headset.peerBattery = 45;
        AppHost.advance(30000);
        AppHost.waitFor(() -> text(R.id.textViewPeerBatteryLevel).equals("45"));

        clickView(R.id.imageButtonDisconnect);
        assertTrue(tab() instanceof Dj4Step1Fragment);
        AppHost.waitFor(() -> headset.received.contains(0x030C) && headset.peerState == 0);
    }

    @Test
    public void onlyTheAllowedPeerStateChangesMoveTheShareTab() {
        click("Share");
        headset.peerState = 1;
        heartbeatUntil(Dj4Step3Fragment.class);
        Object connected = tab();
        headset.peerState = 0;
        // peerState 0 while searching is true must not leave step three. assertSame checks that
        // the same fragment object is still shown.
        headset.searching = true;
        heartbeat();
        assertSame(connected, tab());
        headset.searching = false;
        headset.peerState = 0;
        heartbeatUntil(Dj4Step1Fragment.class);
        headset.peerState = 1;
        heartbeatUntil(Dj4Step3Fragment.class);
        // While step three shows, exactly one more 0x0204 must be sent within advance(30000).
        int checks = Collections.frequency(headset.received, 0x0204);
        AppHost.advance(30000);
        AppHost.settle();
        assertEquals(checks + 1, Collections.frequency(headset.received, 0x0204));
        headset.peerState = 0;
        heartbeatUntil(Dj4Step1Fragment.class);

        click("Start");
        AppHost.waitFor(() -> headset.searching);
        AppHost.settle();
        headset.searching = false;
        headset.peerState = 0;
        // After Start, peerState 0 with searching false keeps step two, although the same state on
        // step three returned to step one. Comparing getClass rules out a subclass.
        heartbeat();
        assertEquals(Dj4Step2Fragment.class, tab().getClass());
    }

    @Test
    public void settingsRowsShowWhatTheHeadsetReports() {
        ExpandableListView list = settings();
        assertEquals("Zaltevio Pro", row(list, 0));
        assertEquals("Voice", row(list, 1));
        assertEquals("30 minutes", row(list, 2));
        assertEquals("v. 1.2.3", row(list, 3));
        assertEquals("v. 1.0.6", row(list, 4));
    }

    @Test
    public void renameChecksTheNameSendsItAndShowsTheNewName() {
        ExpandableListView list = settings();
        // Flat position 0 is the first group, the name row. Tapping it opens the rename dialog,
        // which is then fetched as the latest AlertDialog.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Zaltevio Pro", name.getText().toString());

        name.setText("");
        // An empty name gives a toast and the dialog stays open, so the positive button does not
        // always dismiss it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.get().getString(R.string.main_settings_edit_device_name_empty_remind), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // "Far too long a name" is 19 bytes, one over the 18-byte limit. It is caught as it is
        // typed, with no click: a toast shows and the field is emptied.
        name.setText("Far too long a name");
        assertEquals(main.get().getString(R.string.main_settings_edit_device_name_length_remind), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());

        name.setText("New Headset Name");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!dialog.isShowing());
        AppHost.waitFor(() -> text(R.id.textViewHeadsetName).equals("New Headset Name"));
        assertEquals(3, headset.nameSource);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("New Headset Name", row(list, 0));
    }

    @Test
    public void choosingAnOptionSendsItAndTheRowShowsItReadBack() {
        ExpandableListView list = settings();
        // Flat positions count every visible group and child. With group 0 closed and group 1
        // open, 0 and 1 are the groups and 2 onward are group 1's children, so 4 is its third
        // option; lowBatteryPrompt[1] must then be 2.
        list.expandGroup(1);
        list.performItemClick(null, 4, 0);
        AppHost.waitFor(() -> row(list, 1).equals("Tone and voice"));
        assertEquals(2, headset.lowBatteryPrompt[1]);

        list.expandGroup(2);
        // Flat 3 is group 2's first child only while group 1 is closed. The row must then read
        // "Off" and autoPowerOff[0] must be 0.
        list.performItemClick(null, 3, 0);
        AppHost.waitFor(() -> row(list, 2).equals("Off"));
        assertEquals(0, headset.autoPowerOff[0]);
    }

    @Test
    public void linkLossClosesTheMainScreenAndTheConnectionScreenScansAgain() throws Exception {
        headset.close();
        AppHost.waitFor(() -> main.get().isFinishing());
        assertTrue(HeadsetCommands.device.hidden);
        int scans = Collections.frequency(headset.received, 0x0104);
        // Robolectric moves activities through their lifecycle only through the controllers, so
        // the finished main screen is ended and the connection screen is restarted by hand.
        main.pause().stop().destroy();
        connection.restart().resume();
        AppHost.advance(2000);
        AppHost.waitFor(() -> AppHost.shown(connection.get(), R.id.activity_connection) instanceof HeadsetListFragment);
        assertEquals(scans + 1, Collections.frequency(headset.received, 0x0104));
    }
}
