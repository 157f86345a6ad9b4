/*
 * Stand-in for the app's modified RongCloud CallKit call proxy (io.rong.callkit), which no registry
 * serves: the flags through which the call screen tells the app's call-time monitor what happened.
 */
package io.rong.callkit;

public class RongCallProxy {
    /** Set when a call starts: the monitor is to be armed. */
    public static boolean THREADPOOL;
    /** Set when a call connects. */
    public static boolean CONNECT;
    /** Set while a call runs. */
    public static boolean TIME;
    /** Set when a call ends. */
    public static boolean HANGUP;
}
