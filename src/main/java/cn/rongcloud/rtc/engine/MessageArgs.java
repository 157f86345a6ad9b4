/*
 * Wraps a Message's obj so a state can read the whole object, or one element when it is an
 * Object[], cast unchecked to whatever type the caller expects.
 */
package cn.rongcloud.rtc.engine;

import androidx.annotation.Nullable;

public class MessageArgs {

    private Object data;

    public MessageArgs(Object data) {
        this.data = data;
    }

    @Nullable
    public <T> T getData() {
        return (T) data;
    }

    @Nullable
    public <T> T getArg(int index) {
        return getArgOrDefault(index, null);
    }

    @Nullable
    public <T> T getArgOrDefault(int index, T defaultVal) {
        if (data == null || !(data instanceof Object[])) {
            return defaultVal;
        }
        Object[] args = (Object[]) data;
        return index < args.length ? (T) args[index] : defaultVal;
    }
}
