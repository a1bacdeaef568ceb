/*
 * Compresses a byte array into an in-memory gzip stream and returns the finished bytes.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    /**
     * The data in gzip format.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try {
            gzip.write(data);
        } finally {
            // Closing writes the gzip trailer, so the array is complete only after this call.
            gzip.close();
        }
        return bytes.toByteArray();
    }
}
