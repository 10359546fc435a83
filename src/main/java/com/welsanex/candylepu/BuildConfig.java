package com.welsanex.candylepu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
