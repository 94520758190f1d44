package com.syvitia.android.marbleheroes_beta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
