package com.synetro.driver;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
