package com.a.a.a;

/** Stand-in for the headset link library's packet status holder. */
public class Gaia {
    /** A reply's status, from its first payload byte. */
    public enum Status {
        SUCCESS, FAILED
    }
}
