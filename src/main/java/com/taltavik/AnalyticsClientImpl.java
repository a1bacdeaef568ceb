/*
 * Gives the analytics client file access through libGDX local storage and reports the platform
 * type. readFile pulls a file through readChunk into a byte buffer and decodes it once at the end.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AnalyticsClientImpl implements AnalyticsClient {
    /**
     * Reads one chunk of at most 1000 bytes and returns it trimmed to the count read. A read of 0
     * or the end of the stream (-1) gives null. For example, a read that returns 420 yields a
     * 420-byte array.
     */
    public static byte[] readChunk(InputStream stream) throws IOException {
        int bufferSize = 1000;
        byte[] buffer = new byte[bufferSize];
        int readBytes = stream.read(buffer, 0, bufferSize);
        if (readBytes != 0 && readBytes != -1) {
            byte[] chunk = new byte[readBytes];
            System.arraycopy(buffer, 0, chunk, 0, readBytes);
            return chunk;
        } else {
            return null;
        }
    }

    @Override
    public void writeFile(String fileName, String text, boolean append) {
        Gdx.files.local(fileName).writeString(text, append);
    }

    @Override
    public String readFile(String fileName) throws IOException {
        // A single leading slash is dropped, so "/save.txt" resolves to the local "save.txt".
        // writeFile and writeFileTruncate pass the name on unchanged.
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }

        FileHandle handle = Gdx.files.local(fileName);
        Debug.log("Loading..." + fileName, (short) 64);

        InputStream stream = handle.read();
        ByteArrayOutputStream builder = new ByteArrayOutputStream();

        // Each chunk's bytes are collected until readChunk reports the end with null, then decoded once.
        while (true) {
            byte[] chunk = readChunk(stream);
            if (chunk == null) {
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                return builder.toString();
            }

            builder.write(chunk, 0, chunk.length);
        }
    }

    @Override
    public boolean fileExists(String fileName) {
        String resolvedFileName = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        return Gdx.files.local(resolvedFileName).exists();
    }

    @Override
    public String getPlatformType() {
        // The libGDX application type's enum name in lower case, so Desktop becomes "desktop".
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void writeFileTruncate(String fileName, String text) {
        Gdx.files.local(fileName).writeString(text, false);
    }
}
