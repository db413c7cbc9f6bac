/*
 * Holds one permission name constant, stored as a suffix that starts with a dot.
 */
package com.midalor.worker;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = ".permission.JPUSH_MESSAGE";
    }
}
