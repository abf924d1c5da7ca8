/*
 * Turns flat string arrays from native code into headers: one builds a new HttpHeaders from
 * alternating names and values, the other copies three parallel arrays into a response.
 */
package com.uc.base.net.unet.impl;

import com.uc.base.net.unet.HttpHeaders;
import com.uc.base.net.unet.HttpResponse;

public class HeaderUtils {

    /**
     * The array must alternate name, value, name, value, so its length is even; {A, 1, B, 2} adds
     * A=1 and B=2. Null or empty input returns the shared EMPTY instance.
     */
    public static HttpHeaders buildHeaders(String[] stringFromJava, boolean secureSafe) {
        if (stringFromJava == null || stringFromJava.length == 0) {
            return HttpHeaders.EMPTY;
        }
        HttpHeaders headers = new HttpHeaders();
        for (int i = 0; i < stringFromJava.length; i += 2) {
            headers.addOrReplace(stringFromJava[i], stringFromJava[i + 1], null, secureSafe);
        }
        return headers;
    }

    public static void addResponseHeaders(String[] names, String[] stringValues, byte[][] byteValues, HttpResponse response, boolean checkSafe) {
        // Any null or empty array or any length mismatch adds nothing and leaves existing headers
        // untouched, even when checkSafe is set.
        if (names == null || names.length == 0 ||
                stringValues == null || stringValues.length == 0 ||
                byteValues == null || byteValues.length == 0 || names.length != stringValues.length
                || names.length != byteValues.length) {
            return;
        }
        if (checkSafe) {
            response.headers().clear();
        }
        for (int i = 0; i < names.length; i++) {
            response.addHeader(names[i], stringValues[i], byteValues[i]);
        }
    }

}
