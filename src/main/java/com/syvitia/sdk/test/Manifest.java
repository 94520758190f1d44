/*
 * Holds two custom permission names as string constants.
 */
package com.syvitia.sdk.test;

public final class Manifest {
    /**
     * The first name is scoped to this package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.syvitia.sdk.test.permission.C2D_MESSAGE";
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
