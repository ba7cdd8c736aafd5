/*
 * Replaces BluetoothDevice's RFCOMM socket creation in the tests. A device whose address is a key
 * of HEADSETS gets a socket wired to that Headset's streams; any other device gets a closed socket
 * whose connect fails.
 */
package com.zaltevio.audio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import headset.Headset;

/** Puts a headset stand-in at the far end of the RFCOMM sockets of the addresses it is given. */
@Implements(BluetoothDevice.class)
public class ShadowHeadsetDevice extends ShadowBluetoothDevice {
    /**
     * Keyed by MAC address; it is static and outlives each test, so AppHost.setUp clears it.
     */
    public static final Map<String, Headset> HEADSETS = new HashMap<>();

    @RealObject private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket end = Shadow.extract(socket);
        Headset headset = HEADSETS.get(device.getAddress());
        // An address without a headset gets a socket that is closed and set to throw on connect,
        // so the app sees a failed connection.
        if (headset == null) {
            end.setConnectException(new IOException("no headset answers"));
            socket.close();
        } else {
            headset.attach(end.getOutputStreamSink(), end.getInputStreamFeeder());
        }
        return socket;
    }
}
