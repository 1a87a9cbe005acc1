package com.oblazo.android.commons.utils;

import java.net.URI;

public class URLUtils {

    /**
     * @param url text to check
     * @return true for a well-formed http or https URL with a host, false otherwise (null included).
     */
    public static boolean isValidURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            URI uri = new URI(url);
            // A relative URI has a null scheme and fails. A host is also required, so "http:foo"
            // fails as well.
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (Exception e) {
            // Any syntax error gives false instead of throwing.
            return false;
        }
    }
}
