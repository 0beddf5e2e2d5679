package com.herokuapp.quavovio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
