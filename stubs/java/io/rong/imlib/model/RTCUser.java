/* Stand-in for RongCloud's IM SDK type io.rong.imlib.model.RTCUser, which no registry serves. */
package io.rong.imlib.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A user in an RTC room with its data (e.g. "uris"). */
public class RTCUser {

    private final String uid;
    private final Map<String, String> data;

    public RTCUser(String uid, Map<String, String> data) {
        this.uid = uid;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public String getUid() {
        return uid;
    }

    public Map<String, String> getData() {
        return data;
    }
}
