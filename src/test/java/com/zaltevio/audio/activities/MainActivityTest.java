/*
 * Tests the main screen, opened from the connection screen with a Headset attached. It covers the
 * header and its battery polling, the tab buttons, and the equalizer: presets and dragged bars set
 * the five levels and send them, and custom presets are added up to a limit and deleted after
 * confirming. The helpers read the bars, press keys, fill in dialogs and compare what the Headset
 * received or holds. They wait on the main looper, because replies arrive through the link.
 */
package com.zaltevio.audio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltevio.audio.AppHost;
import com.zaltevio.audio.R;
import com.zaltevio.audio.ShadowHeadsetDevice;
import com.zaltevio.audio.device.DeviceInfo;
import com.zaltevio.audio.equalizer.EqualizerPresets;
import com.zaltevio.audio.equalizer.HeadsetCommands;
import com.zaltevio.audio.fragments.Dj4Step1Fragment;
import com.zaltevio.audio.fragments.EqFragment;
import com.zaltevio.audio.fragments.HeadsetSettingsFragment;
import com.zaltevio.audio.views.CustomSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import headset.Headset;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class MainActivityTest {
    private final Headset headset = new Headset();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppHost.setUp(headset);
    }

    private void open() {
        main = AppHost.openMain(AppHost.launch());
    }

    private void click(String text) {
        AppHost.click(main.get(), text);
    }

    private Object tab() {
        return AppHost.shown(main.get(), R.id.activity_main_tab_layout);
    }

    private <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    /**
     * Returns the progress of the five EQ seek bars, left to right; 10 is the flat level these
     * tests expect after a reset.
     */
    private int[] bars() {
        int[] levels = new int[5];
        int[] ids = {R.id.seekBarEQ1, R.id.seekBarEQ2, R.id.seekBarEQ3, R.id.seekBarEQ4, R.id.seekBarEQ5};
        for (int i = 0; i < 5; i++) {
            levels[i] = ((SeekBar) view(ids[i])).getProgress();
        }
        return levels;
    }

    /**
     * Spinner selection callbacks are posted, so the short advance lets them run.
     */
    private void choose(int preset) {
        ((CustomSpinner) view(R.id.spinnerEQPreset)).setSelection(preset);
        AppHost.advance(100);
    }

    /**
     * One right-arrow key press raises the first bar by one step, from 10 to 11 in these tests.
     */
    private void drag() {
        view(R.id.seekBarEQ1).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private void gainsAre(int... gains) {
        AppHost.waitFor(() -> java.util.Arrays.equals(gains, headset.gains));
    }

    /**
     * Copies received first, so the result is a snapshot that later commands do not change.
     */
    private List<Integer> sentSince(int before) {
        List<Integer> all = new ArrayList<>(headset.received);
        return new ArrayList<>(all.subList(before, all.size()));
    }

    /**
     * Taps add, types the name into the dialog's EditText and confirms; the advance runs what the
     * confirm posts.
     */
    private void addPreset(String name) {
        view(R.id.imageButtonAdd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(100);
    }

    @Test
    public void opensOnTheEqTabForTheHandedOverDevice() {
        // Hands the device over through the static HeadsetCommands.device before the activity is
        // built, with no intent.
        DeviceInfo device = new DeviceInfo();
        device.alias = "ZT-023";
        device.batteryLevel = 42;
        HeadsetCommands.device = device;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(tab() instanceof EqFragment);
        assertEquals("42", ((TextView) view(R.id.textViewBatteryPercentage)).getText().toString());
        // The spinner holds four presets, none of them custom.
        assertEquals(4, ((CustomSpinner) view(R.id.spinnerEQPreset)).getAdapter().getCount());
    }

    @Test
    public void headerShowsNameImageAndBatteryPolledEveryThirtySecondsWhileInFront() {
        open();
        assertEquals("Zaltevio Pro", ((TextView) view(R.id.textViewHeadsetName)).getText().toString());
        assertEquals(R.mipmap.img_headset_1, shadowOf(((ImageView) view(R.id.imageViewLocalHeadset)).getDrawable()).getCreatedFromResId());
        AppHost.advance(1000);
        assertEquals(80, ((ProgressBar) view(R.id.progressBarBatteryLevel)).getProgress());

        // A new battery level shows up only at the next poll, 30 s later.
        headset.battery = 55;
        AppHost.advance(30000);
        AppHost.waitFor(() -> ((TextView) view(R.id.textViewBatteryPercentage)).getText().toString().equals("55"));

        // Once paused and settled, 60 s pass with no command sent, so polling stops while the
        // screen is not in front.
        main.pause();
        AppHost.settle();
        List<Integer> before = new ArrayList<>(headset.received);
        AppHost.advance(60000);
        assertEquals(before, headset.received);

        main.resume();
        // Resuming polls again at once: more than two new commands arrive, among them 0x0104 and
        // 0x0208.
        AppHost.waitFor(() -> headset.received.size() > before.size() + 2);
        assertTrue(sentSince(before.size()).containsAll(java.util.Arrays.asList(0x0104, 0x0208)));
    }

    @Test
    public void tabButtonsSwapTheFragmentAndMoveTheIndicator() {
        open();
        click("Share");
        Object share = tab();
        assertTrue(share instanceof Dj4Step1Fragment);
        assertEquals(View.VISIBLE, view(R.id.imageViewDJ4twoSelected).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.imageViewEQSelected).getVisibility());
        click("Share");
        // Tapping the tab already shown keeps the same fragment instance.
        assertSame(share, tab());
        click("Settings");
        assertTrue(tab() instanceof HeadsetSettingsFragment);
        assertEquals(View.VISIBLE, view(R.id.imageViewSettingsSelected).getVisibility());
        click("EQ");
        assertTrue(tab() instanceof EqFragment);
        click("Back");
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void choosingAPresetSetsTheBarsAndSendsTheLevels() {
        open();
        int before = headset.received.size();
        choose(2);
        // Worked numbers: preset 2 sets the bars to 18, 16, 13, 10, 10, and the headset ends with
        // gains 480, 360, 180, 0, 0. That is (level − 10) × 60 per band, with at least one 0x021A
        // per band.
        assertArrayEquals(new int[] {18, 16, 13, 10, 10}, bars());
        AppHost.waitFor(() -> Collections.frequency(sentSince(before), 0x021A) >= 5);
        gainsAre(480, 360, 180, 0, 0);
        List<Integer> sent = sentSince(before);
        // Drops 0x0208 and 0x0104 so the checks see only the other commands; 0x029A must come
        // before the first 0x021A.
        sent.removeAll(java.util.Arrays.asList(0x0208, 0x0104));
        assertTrue(sent.containsAll(java.util.Arrays.asList(0x02A0, 0x0294)));
        assertTrue(sent.indexOf(0x029A) < sent.indexOf(0x021A));
        assertTrue(Collections.frequency(sent, 0x021A) >= 5);

        // Choosing the same preset again after a drag puts its levels back.
        drag();
        choose(2);
        assertArrayEquals(new int[] {18, 16, 13, 10, 10}, bars());
    }

    @Test
    public void draggingABarSendsTheLevelsAndEnablesAdd() {
        open();
        assertFalse(view(R.id.imageButtonAdd).isEnabled());
        drag();
        assertEquals(11, bars()[0]);
        assertTrue(view(R.id.imageButtonAdd).isEnabled());
        // Bar 11 gives (11 − 10) × 60 = 60 on the first band only.
        gainsAre(60, 0, 0, 0, 0);
    }

    @Test
    public void addingACustomPresetSelectsAndKeepsItUpToThree() {
        open();
        drag();
        // An empty name is refused with a toast and adds nothing.
        addPreset("");
        assertEquals(main.get().getString(R.string.main_eq_edit_name_empty_remind), ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((CustomSpinner) view(R.id.spinnerEQPreset)).getAdapter().getCount());

        addPreset("Mine");
        assertEquals(4, ((CustomSpinner) view(R.id.spinnerEQPreset)).getSelectedItemPosition());
        assertEquals(11, bars()[0]);
        // A new EqualizerPresets reads back the stored names and selection, so the preset is kept
        // and not only shown.
        EqualizerPresets kept = new EqualizerPresets(main.get(), "ZT-324");
        assertEquals("Mine", kept.getPresetNames().get(4));
        assertEquals(Integer.valueOf(4), kept.getCurrentIndex());

        drag();
        addPreset("Two");
        drag();
        addPreset("Three");
        drag();
        // After three custom presets (4 + 3 = 7 entries), add stays disabled even after another
        // drag.
        assertFalse(view(R.id.imageButtonAdd).isEnabled());
        assertEquals(7, ((CustomSpinner) view(R.id.spinnerEQPreset)).getAdapter().getCount());
    }

    @Test
    public void deletingTheSelectedCustomPresetAfterConfirmingReturnsToTheFirst() {
        open();
        // Remove starts disabled and is enabled once a custom preset is selected.
        assertFalse(view(R.id.imageButtonRemove).isEnabled());
        drag();
        addPreset("Mine");
        assertTrue(view(R.id.imageButtonRemove).isEnabled());

        view(R.id.imageButtonRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes the selected custom preset and returns to preset 0 with flat bars,
        // which disables remove again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(100);
        assertEquals(4, ((CustomSpinner) view(R.id.spinnerEQPreset)).getAdapter().getCount());
        assertEquals(0, ((CustomSpinner) view(R.id.spinnerEQPreset)).getSelectedItemPosition());
        assertArrayEquals(new int[] {10, 10, 10, 10, 10}, bars());
        assertFalse(view(R.id.imageButtonRemove).isEnabled());
    }
}
