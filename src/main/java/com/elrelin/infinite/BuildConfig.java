package com.elrelin.infinite;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
