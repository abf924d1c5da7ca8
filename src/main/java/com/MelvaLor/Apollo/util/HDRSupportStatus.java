package com.MelvaLor.Apollo.util;

public enum HDRSupportStatus {
    /** The decoder list has not been read yet. */
    DETECTING,
    SUPPORTED,
    NOT_SUPPORTED
}
