/*
 * Checks the device list adapter's row types and click handling, using DeviceInfo objects that
 * differ only in connected. The adapter's selection callback appends each chosen device to
 * selected.
 */
package com.zaltevio.audio.adapter;

import static org.junit.Assert.assertEquals;

import com.zaltevio.audio.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {
    private final List<DeviceInfo> selected = new ArrayList<>();
    private final DeviceListAdapter adapter = new DeviceListAdapter(selected::add);

    private static DeviceInfo device(boolean connected) {
        DeviceInfo device = new DeviceInfo();
        device.connected = connected;
        return device;
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    @Test
    public void rememberedRowsComeFirstThenAHeaderAndTheOthers() {
        adapter.setDevices(new HashSet<>(Arrays.asList(device(false), device(true), device(false), device(true))));
        // Two connected and two unconnected devices give types 1, 1, 2, 0, 0: connected rows, one
        // header, then the rest. With no unconnected devices no header appears, and an empty set
        // gives no rows.
        assertEquals(Arrays.asList(1, 1, 2, 0, 0), types());

        adapter.setDevices(new HashSet<>(Arrays.asList(device(true), device(true))));
        assertEquals(Arrays.asList(1, 1), types());

        adapter.setDevices(Collections.emptySet());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void onlyDeviceRowsAreSelectableAndOnlyWhileNotifying() {
        adapter.setDevices(new HashSet<>(Arrays.asList(device(false), device(true))));
        adapter.onItemClick(() -> { }, 1);
        assertEquals(0, selected.size());
        adapter.setNotifyOnChange(false);
        adapter.onItemClick(() -> { }, 0);
        assertEquals(0, selected.size());
        adapter.setNotifyOnChange(true);
        adapter.onItemClick(() -> { }, 2);
        // With one connected and one unconnected device, position 1 is the header and selects
        // nothing. Position 0 is a device row, but selection is ignored while notify is off. With
        // notify back on, position 2, the unconnected device, is selected.
        assertEquals(1, selected.size());
    }
}
