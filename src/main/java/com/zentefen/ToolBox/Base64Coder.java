package com.zentefen.ToolBox;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 of UTF-8 text; map type true selects the URL-safe alphabet ('-' and '_') for every later call. */
public class Base64Coder {
    private static boolean sUrlSafe;

    public static void setMapType(boolean urlSafe) {
        sUrlSafe = urlSafe;
    }

    public static String encodeString(String s) {
        return (sUrlSafe ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeString(String s) {
        return new String((sUrlSafe ? Base64.getUrlDecoder() : Base64.getDecoder()).decode(s), StandardCharsets.UTF_8);
    }
}
