package com.solralix.racer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
