package com.a.a.a;

/** Stand-in for the headset link library's received packet. */
public class GaiaPacket {
    private final int command;
    private final byte[] payload;

    public GaiaPacket(int command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    /** The command id. */
    public int getCommand() {
        return command;
    }

    /** The payload: a status byte, then the data. */
    public byte[] getPayload() {
        return payload;
    }

    /** The status, SUCCESS when the first payload byte is 0. */
    public Gaia.Status getStatus() {
        return payload.length > 0 && payload[0] == 0 ? Gaia.Status.SUCCESS : Gaia.Status.FAILED;
    }
}
