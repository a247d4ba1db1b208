package com.landarel.dan_tax;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
