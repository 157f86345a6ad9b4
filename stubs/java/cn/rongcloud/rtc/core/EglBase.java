/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.EglBase, which no registry serves. */
package cn.rongcloud.rtc.core;

/**
 * Plain stand-in for the EGL holder: no EGL display or surface is made. create() hands out a
 * holder whose shared Context is a plain token object, so the engine can pass it to video sources.
 */
public class EglBase {

    /** Shared-context token handed to video sources. */
    public static class Context {
        private static int counter;
        private final int id;

        Context() {
            synchronized (Context.class) {
                id = ++counter;
            }
        }

        @Override
        public String toString() {
            return "EglBase.Context#" + id;
        }
    }

    private final Context context;

    private EglBase() {
        this.context = new Context();
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
