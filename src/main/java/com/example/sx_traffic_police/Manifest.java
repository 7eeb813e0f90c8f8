/*
 * Holds the name string of the app's custom JPush message permission.
 */
package com.example.sx_traffic_police;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.sx_traffic_police.permission.JPUSH_MESSAGE";
    }
}
