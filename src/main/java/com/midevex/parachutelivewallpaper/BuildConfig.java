package com.midevex.parachutelivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
