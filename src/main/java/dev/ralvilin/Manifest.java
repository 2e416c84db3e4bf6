/*
 * Holds the name of the custom C2D_MESSAGE permission as a string constant.
 */
package dev.ralvilin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dev.ralvilin.globe_gps.permission.C2D_MESSAGE";
    }
}
