/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.UUID22, which no registry serves. */
package cn.rongcloud.rtc.utils;

import java.util.UUID;

/** A random UUID written as 22 URL-safe base64 characters. */
public final class UUID22 {

    private static final char[] DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private UUID22() {
    }

    public static String getUUID22() {
        UUID uuid = UUID.randomUUID();
        long high = uuid.getMostSignificantBits();
        long low = uuid.getLeastSignificantBits();
        char[] out = new char[22];
        // 128 bits in 6-bit digits, most significant first; the last digit holds the final 2 bits.
        for (int i = 0; i < 22; i++) {
            int shift = 128 - 6 * (i + 1);
            int digit;
            if (shift >= 64) {
                digit = (int) (high >>> (shift - 64)) & 63;
            } else if (shift > 58) {
                digit = (int) ((high << (64 - shift)) | (low >>> shift)) & 63;
            } else if (shift >= 0) {
                digit = (int) (low >>> shift) & 63;
            } else {
                digit = (int) (low << -shift) & 63;
            }
            out[i] = DIGITS[digit];
        }
        return new String(out);
    }
}
