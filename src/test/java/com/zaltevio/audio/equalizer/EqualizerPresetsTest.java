/*
 * Checks EqualizerPresets built for a model string. There are four built-in presets at indices 0
 * to 3, and up to three custom ones after them. Custom presets and the current index carry over
 * into a new instance built with the same context and model.
 */
package com.zaltevio.audio.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EqualizerPresetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ArrayList<Integer> levels(Integer... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void atMostThreeCustomPresetsAfterTheBuiltInOnesAndTheyAreKept() {
        EqualizerPresets presets = new EqualizerPresets(context, "ZT-324");
        // Custom presets take indices 4, 5 and 6 in the order they are added. Once canAddPreset is
        // false, a fourth is refused with -1.
        assertEquals(Integer.valueOf(4), presets.addCustomPreset("A", levels(1, 2, 3, 4, 5)));
        assertEquals(Integer.valueOf(5), presets.addCustomPreset("B", levels(6, 7, 8, 9, 10)));
        assertEquals(Integer.valueOf(6), presets.addCustomPreset("C", levels(11, 12, 13, 14, 15)));
        assertFalse(presets.canAddPreset());
        assertEquals(Integer.valueOf(-1), presets.addCustomPreset("D", levels(1, 1, 1, 1, 1)));
        presets.setCurrentIndex(6);

        // A second instance for the same model sees the names, the current index and the levels
        // saved by the first.
        EqualizerPresets kept = new EqualizerPresets(context, "ZT-324");
        assertEquals(Arrays.asList("Default", "Moshi Preset", "Bass Boost", "Treble Boost", "A", "B", "C"), kept.getPresetNames());
        assertEquals(Integer.valueOf(6), kept.getCurrentIndex());
        assertEquals(levels(6, 7, 8, 9, 10), kept.getLevels(5));
    }

    @Test
    public void onlyCustomPresetsAreRemovedAndLaterOnesMoveDown() {
        EqualizerPresets presets = new EqualizerPresets(context, "ZT-324");
        presets.addCustomPreset("A", levels(1, 2, 3, 4, 5));
        presets.addCustomPreset("B", levels(6, 7, 8, 9, 10));
        presets.addCustomPreset("C", levels(11, 12, 13, 14, 15));
        presets.setCurrentIndex(3);
        assertFalse(presets.isCustomSelected());
        // Index 3 is a built-in preset, so removeCurrent refuses and returns false.
        assertFalse(presets.removeCurrent());

        presets.setCurrentIndex(5);
        assertTrue(presets.isCustomSelected());
        assertTrue(presets.removeCurrent());
        // Removing B at index 5 resets the current index to 0, moves C from 6 down to 5 with its
        // levels, and frees a slot again.
        assertEquals(Integer.valueOf(0), presets.getCurrentIndex());
        assertEquals("C", presets.getPresetNames().get(5));
        assertEquals(levels(11, 12, 13, 14, 15), presets.getLevels(5));
        assertTrue(presets.canAddPreset());
    }

    @Test
    public void builtInLevelsFollowTheModel() {
        // Built-in levels differ by model, while Default at index 0 is 10 for all five bands.
        assertEquals(levels(14, 17, 14, 12, 10), new EqualizerPresets(context, "ZT-023").getLevels(1));
        assertEquals(levels(14, 12, 13, 11, 10), new EqualizerPresets(context, "ZT-008").getLevels(2));
        assertEquals(levels(12, 10, 15, 14, 12), new EqualizerPresets(context, "ZT-324").getLevels(1));
        assertEquals(levels(10, 10, 10, 10, 10), new EqualizerPresets(context, "ZT-324").getLevels(0));
    }
}
