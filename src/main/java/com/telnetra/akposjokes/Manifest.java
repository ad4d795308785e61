/*
 * Exposes the app's custom permission name as a constant string.
 */
package com.telnetra.akposjokes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telnetra.akposjokes.permission.C2D_MESSAGE";
    }
}
