/*
 * Holds the app's C2D_MESSAGE permission name as a string constant, nested the way the platform's
 * Manifest.permission is.
 */
package com.jalvivia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalvivia.android.permission.C2D_MESSAGE";
    }
}
