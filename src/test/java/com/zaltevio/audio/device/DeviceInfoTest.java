/*
 * Checks how DeviceInfo derives display names from raw names, and its 18-byte name limit.
 */
package com.zaltevio.audio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import android.bluetooth.BluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void displayNameDropsTheModelPrefixAndKeepsTheLastResolvedName() {
        DeviceInfo info = new DeviceInfo();
        info.device = Shadow.newInstanceOf(BluetoothDevice.class);
        info.setRawName("M123-Foo");
        assertEquals("Foo", info.getDisplayName());
        info.setRawName("");
        // An empty raw name keeps the last resolved name. That name is still returned after device
        // is cleared.
        assertEquals("Foo", info.getDisplayName());
        info.setRawName("Plain");
        assertEquals("Plain", info.getDisplayName());
        info.device = null;
        assertEquals("Plain", info.getDisplayName());
        info.normalName = "M023-Friend";
        assertEquals("Friend", info.getNormalName());
    }

    @Test
    public void namesAreLimitedToEighteenUtf8Bytes() {
        assertTrue(DeviceInfo.isNameWithinLimit("abcdefghijklmnopqr"));
        assertFalse(DeviceInfo.isNameWithinLimit("abcdefghijklmnopqrs"));
        // Each é is two UTF-8 bytes, 20 bytes in all, so ten of them fail. Eighteen ASCII letters
        // pass and nineteen fail.
        assertFalse(DeviceInfo.isNameWithinLimit("éééééééééé"));
    }
}
