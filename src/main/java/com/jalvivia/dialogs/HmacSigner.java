/*
 * Computes HMAC-SHA1 signatures as uppercase hex strings, keyed by the two static strings joined
 * together. APIHelper signs the course id this way for scorecard URLs.
 */
package com.jalvivia.dialogs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner
{
    private static String keyPart1 = "HMAC_KEY_PART_1_PLACEHOLDER";
    private static String keyPart2 = "HMAC_KEY_PART_2_PLACEHOLDER";
    private static String notice = "please do not steal course data";

    private static String getSecret()
    {
        return keyPart1 + keyPart2;
    }

    public static String signInteger(int val) {
        return sign(""+val);
    }


    /**
     * Each of the 20 HMAC bytes becomes two hex digits, giving 40 characters. The key and data
     * bytes use the platform default charset. On any exception the input is returned unchanged.
     */
    public static String sign(String data) {
        StringBuilder sb = new StringBuilder();
        try {
            String key = getSecret();
            SecretKeySpec signingKey =  new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());

            for (byte b : rawHmac) {
                sb.append(String.format("%02X", b));
            }
            data = sb.toString();
        } catch (Exception e) {
            return  data;
        }

        return data;
    }
}
