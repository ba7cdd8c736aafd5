package com.a.a.a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.bluetooth.le.gatt.GattClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stand-in for the headset link library: one shared link to a headset over an RFCOMM socket to the
 * serial-port service, posting its events to the handler it was given.
 */
public class c extends GattClient {
    /** Events, posted as Message.what = ordinal. */
    public enum b {
        CONNECTED, DISCONNECTED, ERROR, PACKET;

        public static b a(int what) {
            return values()[what];
        }
    }

    /** Transports. */
    public enum d {
        BT_SPP
    }

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final c LINK = new c();

    private volatile Handler handler;
    private BluetoothSocket socket;
    private InputStream input;

    /** The shared link. */
    public static c a() {
        return LINK;
    }

    /** Events go to this handler from now on. */
    public void a(Handler handler) {
        this.handler = handler;
    }

    /** Connects to the device; CONNECTED or ERROR follows. */
    public synchronized void a(BluetoothDevice device, d transport) {
        try {
            BluetoothSocket opened = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            opened.connect();
            socket = opened;
            input = opened.getInputStream();
            open(input, opened.getOutputStream());
            post(b.CONNECTED, null);
        } catch (IOException | SecurityException e) {
            post(b.ERROR, new com.a.a.a.b("connect to " + device.getAddress() + ": " + e.getMessage()));
        }
    }

    /** Closes the link at once. */
    public synchronized void b() {
        if (socket != null) {
            try {
                closeOutput();
                input.close();
                socket.close();
            } catch (IOException e) {
                // closed either way
            }
            socket = null;
            input = null;
            post(b.DISCONNECTED, null);
        }
    }

    /** Whether the link is connected. */
    public synchronized boolean e() {
        return socket != null;
    }

    @Override
    protected void onPacket(int command, byte[] payload) {
        post(b.PACKET, new com.a.a.a.d(command, payload));
    }

    @Override
    protected synchronized void onClosed(InputStream closed) {
        // A link closed by b() has already been reported.
        if (closed == input) {
            socket = null;
            input = null;
            post(b.DISCONNECTED, null);
        }
    }

    @Override
    protected void onFailure(String reason) {
        post(b.ERROR, new com.a.a.a.b(reason));
    }

    private void post(b event, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(event.ordinal(), obj).sendToTarget();
        }
    }
}
