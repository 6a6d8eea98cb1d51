package com.tibco.tibrv.config;

/**
 * Base64 encoding used for the HTTP basic authentication header.
 */
class Base64 {

    static String base64Encode(byte[] data) {
        // Standard alphabet with padding and no line breaks: "ab" becomes "YWI=".
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
