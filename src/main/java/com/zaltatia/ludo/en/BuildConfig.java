package com.zaltatia.ludo.en;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
