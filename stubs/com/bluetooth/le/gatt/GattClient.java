package com.bluetooth.le.gatt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the headset command client: frames packets onto an open stream in the protocol's
 * framing (0xFF, version 1, flags, payload length, vendor id, command id, payload) and reads the
 * replies the same way on a thread of its own.
 */
public abstract class GattClient {
    public static final int VENDOR = 10;

    private OutputStream output;

    /** Starts reading packets from input; writes go to output. */
    protected void open(final InputStream input, OutputStream output) {
        this.output = output;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Packet packet;
                    while ((packet = Packet.read(input)) != null) {
                        onPacket(packet.command, packet.payload);
                    }
                } catch (IOException e) {
                    // a broken stream ends the link like a closed one
                }
                onClosed(input);
            }
        }, "GattClient reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** A packet has arrived. */
    protected abstract void onPacket(int command, byte[] payload);

    /** The stream given to open has ended. */
    protected abstract void onClosed(InputStream input);

    /** Writing failed, for the reason given. */
    protected abstract void onFailure(String reason);

    public void write(int vendor, int command, byte[] payload, int length) {
        try {
            if (output == null) {
                throw new IOException("not connected");
            }
            output.write(new Packet(vendor, command, Arrays.copyOf(payload, length)).toBytes());
            output.flush();
        } catch (IOException e) {
            onFailure("write of command " + command + ": " + e.getMessage());
        }
    }

    protected void closeOutput() throws IOException {
        if (output != null) {
            output.close();
            output = null;
        }
    }

    public void start() {
        write(VENDOR, 0x02A0, new byte[0], 0);
    }

    public void stop() {
        write(VENDOR, 0x0294, new byte[0], 0);
    }

    public void setFlag(boolean on) {
        write(VENDOR, 0x0220, new byte[] {(byte) (on ? 1 : 0)}, 1);
    }

    public void sendValue(int value) {
        write(VENDOR, 0x0214, new byte[] {(byte) value}, 1);
    }

    /** One framed packet. */
    public static final class Packet {
        public final int vendor;
        public final int command;
        public final byte[] payload;

        public Packet(int vendor, int command, byte[] payload) {
            this.vendor = vendor;
            this.command = command;
            this.payload = payload;
        }

        public byte[] toBytes() {
            byte[] frame = new byte[8 + payload.length];
            frame[0] = (byte) 0xFF;
            frame[1] = 1;
            frame[3] = (byte) payload.length;
            frame[4] = (byte) (vendor >> 8);
            frame[5] = (byte) vendor;
            frame[6] = (byte) (command >> 8);
            frame[7] = (byte) command;
            System.arraycopy(payload, 0, frame, 8, payload.length);
            return frame;
        }

        /** The next packet on the stream, or null at its end. */
        public static Packet read(InputStream input) throws IOException {
            int start;
            do {
                start = input.read();
                if (start < 0) {
                    return null;
                }
            } while (start != 0xFF);
            DataInputStream data = new DataInputStream(input);
            data.readUnsignedByte(); // version
            data.readUnsignedByte(); // flags
            int length = data.readUnsignedByte();
            int vendor = data.readUnsignedShort();
            int command = data.readUnsignedShort();
            byte[] payload = new byte[length];
            data.readFully(payload);
            return new Packet(vendor, command, payload);
        }
    }
}
