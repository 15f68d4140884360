package com.zalrovex;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
