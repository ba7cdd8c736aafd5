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
public class GaiaLink extends GattClient {
    /** Events, posted as Message.what = ordinal. */
    public enum Message {
        CONNECTED, DISCONNECTED, ERROR, PACKET;

        public static Message valueOf(int what) {
            return values()[what];
        }
    }

    /** Transports. */
    public enum Transport {
        BT_SPP
    }

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final GaiaLink LINK = new GaiaLink();

    private volatile Handler handler;
    private BluetoothSocket socket;
    private InputStream input;

    /** The shared link. */
    public static GaiaLink getInstance() {
        return LINK;
    }

    /** Events go to this handler from now on. */
    public void setReceiveHandler(Handler handler) {
        this.handler = handler;
    }

    /** Connects to the device; CONNECTED or ERROR follows. */
    public synchronized void connect(BluetoothDevice device, Transport transport) {
        try {
            BluetoothSocket opened = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            opened.connect();
            socket = opened;
            input = opened.getInputStream();
            open(input, opened.getOutputStream());
            post(Message.CONNECTED, null);
        } catch (IOException | SecurityException e) {
            post(Message.ERROR, new GaiaError("connect to " + device.getAddress() + ": " + e.getMessage()));
        }
    }

    /** Closes the link at once. */
    public synchronized void disconnect() {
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
            post(Message.DISCONNECTED, null);
        }
    }

    /** Whether the link is connected. */
    public synchronized boolean isConnected() {
        return socket != null;
    }

    @Override
    protected void onPacket(int command, byte[] payload) {
        post(Message.PACKET, new GaiaPacket(command, payload));
    }

    @Override
    protected synchronized void onClosed(InputStream closed) {
        // A link closed by disconnect() has already been reported.
        if (closed == input) {
            socket = null;
            input = null;
            post(Message.DISCONNECTED, null);
        }
    }

    @Override
    protected void onFailure(String reason) {
        post(Message.ERROR, new GaiaError(reason));
    }

    private void post(Message event, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(event.ordinal(), obj).sendToTarget();
        }
    }
}
