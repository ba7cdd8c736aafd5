package com.a.a.a;

/** Stand-in for the headset link library's error event. */
public class GaiaError {
    private final String reason;

    public GaiaError(String reason) {
        this.reason = reason;
    }

    /** What failed. */
    public String getReason() {
        return reason;
    }
}
