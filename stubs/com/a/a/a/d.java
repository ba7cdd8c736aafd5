package com.a.a.a;

/** Stand-in for the headset link library's received packet. */
public class d {
    private final int command;
    private final byte[] payload;

    public d(int command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    /** The command id. */
    public int h() {
        return command;
    }

    /** The payload: a status byte, then the data. */
    public byte[] e() {
        return payload;
    }

    /** The status, SUCCESS when the first payload byte is 0. */
    public a_2.b d() {
        return payload.length > 0 && payload[0] == 0 ? a_2.b.SUCCESS : a_2.b.FAILED;
    }
}
