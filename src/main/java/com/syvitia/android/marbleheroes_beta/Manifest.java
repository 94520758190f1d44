/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.syvitia.android.marbleheroes_beta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.syvitia.android.marbleheroes_beta.permission.C2D_MESSAGE";
    }
}
