/*
 * Stand-in for the outside library's BZNetwork (com.beyondz.mercz.merchandising.system.library),
 * which cannot be had: only the member the app calls. The API server stand-in
 * (stubs/api/server.py) uses the same encoding to check passwords.
 */
package com.beyondz.mercz.merchandising.system.library;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BZNetwork {

    /**
     * A keyed one-way encoding, HMAC-SHA256 in lower-case hex, so the text is safe in a file name.
     */
    public static String encodeStringWithKey(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
