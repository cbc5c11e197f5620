/*
 * Holds custom permission name strings as constants for mock location and push messages.
 */
package com.example.sglm;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_MOCK_LOCATION = "android.permission.ACCESS_MOCK_LOCATION";
        public static final String JPUSH_MESSAGE        = "com.example.sglm.permission.JPUSH_MESSAGE";
    }
}
