/* Stand-in for RongCloud's IM SDK type io.rong.imlib.model.RTCStatusDate, which no registry serves. */
package io.rong.imlib.model;

/** One key/value entry of a user's data in an RTC room. */
public class RTCStatusDate {

    private final String key;
    private final String value;

    public RTCStatusDate(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
