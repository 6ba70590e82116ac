package com.DORROVIO;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
