package com.tordeno.dev.slots2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
