/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.StatsReport, which no registry serves. */
package cn.rongcloud.rtc.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stats entry: an id, a type, a timestamp and its named values, kept as given.
 */
public class StatsReport {

    public final String id;
    public final String type;
    public final double timestamp;
    public final Map<String, String> values;

    public StatsReport(String id, String type, double timestamp, Map<String, String> values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(values));
    }

    @Override
    public String toString() {
        return "[id: " + id + ", type: " + type + ", timestamp: " + timestamp + ", values: " + values + "]";
    }
}
