/*
 * Holds the app's custom permission names as string constants, grouped under the nested permission
 * class for code that refers to them.
 */
package com.garmelix.app;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garmelix.app.permission.JPUSH_MESSAGE";
        public static final String PROCESS_PUSH_MSG = "com.garmelix.app.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.garmelix.app.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.garmelix.app.permission.PUSH_WRITE_PROVIDER";
    }
}
