/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class.
 */
package com.quasavia.nm;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.quasavia.nm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.quasavia.nm.permission.MAPS_RECEIVE";
    }
}
