package com.belsalix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
