package com.syvitia.android.marbleheroes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission string used by the cloud messaging registration.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.syvitia.android.marbleheroes.permission.C2D_MESSAGE";
    }
}
