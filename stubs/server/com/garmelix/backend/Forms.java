/* Part of the backend stand-in: reads request parameters from the query, url-encoded forms and multipart bodies. */
package com.garmelix.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Forms {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Decodes a query form-style, so that "+" and "%20" both become a space. */
    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * The fields of a url-encoded or multipart body (multipart/form-data or, as okhttp sends it,
     * multipart/mixed). A file part is handed to keep (file name, bytes), and its field holds what
     * keep returns; repeated file fields are joined with commas, in order.
     */
    static Map<String, String> body(String contentType, byte[] body, BiFunction<String, byte[], String> keep) {
        if (contentType == null || body.length == 0) {
            return new HashMap<>();
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            return query(new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> params = new HashMap<>();
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!contentType.startsWith("multipart/") || !boundary.find()) {
            return params;
        }
        // ISO-8859-1 keeps every byte as one char, so file parts survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            Matcher name = NAME.matcher(part.substring(0, end));
            Matcher file = FILENAME.matcher(part.substring(0, end));
            if (name.find()) {
                byte[] value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                        .getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    params.merge(name.group(1), keep.apply(file.group(1), value), (a, b) -> a + "," + b);
                } else {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
