/*
 * Holds the permission name string for JPUSH messages.
 */
package com.brivotro;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brivotro.permission.JPUSH_MESSAGE";
    }
}
