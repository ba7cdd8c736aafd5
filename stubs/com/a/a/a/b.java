package com.a.a.a;

/** Stand-in for the headset link library's error event. */
public class b {
    private final String reason;

    public b(String reason) {
        this.reason = reason;
    }

    /** What failed. */
    public String a() {
        return reason;
    }
}
