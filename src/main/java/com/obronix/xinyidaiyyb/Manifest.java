/*
 * Holds the push-message permission name as a string constant.
 */
package com.obronix.xinyidaiyyb;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obronix.xinyidaiyyb.permission.JPUSH_MESSAGE";
    }
}
