package com.synolix.xciptv.codec;

import android.net.Uri;

/**
 * Escapes account values for a URL; ':' and '/' pass whole so a server address stays usable.
 */
public class UrlEncoder {

    public static String encode(String value) {
        return Uri.encode(value, ":/");
    }

    public static String decode(String value) {
        return Uri.decode(value);
    }
}
