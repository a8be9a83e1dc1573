// Stand-in for the host's utilities: stream helpers and the report of a condition that cannot happen
package com.valtano.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Util {

    public static byte[] getBytesFromInputStream(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /**
     * The content of the stream as UTF-8 text.
     */
    public static String getStringFromInputStream(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void impossible(Exception e) {
        throw new IllegalStateException(e);
    }

    public static void impossible(String message, Exception e) {
        throw new IllegalStateException(message, e);
    }
}
