package com.oblazo.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DeviceUtils {

    /**
     * @param context Context
     * @return true when the screen is large or bigger
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. Sizes are ordered small < normal < large < xlarge, so
        // large and xlarge both count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @param algorithm MAC algorithm, e.g. HmacSHA256
     * @param key secret key
     * @param data text to sign
     * @return the MAC as lowercase hex, or null when key or data is null or the algorithm fails
     */
    public static String hMac(String algorithm, String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Key and data are both encoded as UTF-8, so the same text always gives the same MAC.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two hex digits, padded with a leading zero where needed, e.g.
                // 10 gives "0a" and -1 gives "ff". HmacSHA256 gives 32 bytes, so the result is 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown algorithm or an unusable key ends here and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
