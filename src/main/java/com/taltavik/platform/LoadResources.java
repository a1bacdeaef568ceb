/*
 * Reads text assets through AssetsBundleManager and parses files of key;value lines into a
 * DictionaryKeyValue. readFileAsString drains the asset stream chunk by chunk through readChunk.
 * loadKeyValueFile splits that text into lines and pairs, or returns the dictionary already held
 * in cache under the same file name.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {
    public static DictionaryKeyValue cache;
    public LoadResources() {
    }
    public static boolean exists(String filename) {
        // A leading slash is dropped, so "/a.txt" and "a.txt" resolve to the same handle.
        if(filename.startsWith("/")) {
            filename = filename.substring(1);
        }
        return AssetsBundleManager.getFileHandle(filename).exists();
    }
    public static DictionaryKeyValue loadKeyValueFile(String filename) {
        if (cache!= null && cache.get(filename) != null) {
            return (DictionaryKeyValue) cache.get(filename);
        }
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        String line = "";
        try {
            line = readFileAsString(filename);
        } catch (IOException e) {
            Debug.log("Crash on searching for " + filename);
            e.printStackTrace();
        }
        // A missing file gives null here and an empty dictionary is returned. An IOException
        // instead leaves line as the empty string, and parsing goes on with it.
        if (line == null) {
            return dictionaryKeyValue;
        }
        String[] lines = Utility.splitString(line.replace("\r", "").trim(), "\n");
        String[] linePair;
        for (String aLine : lines) {
            // Only lines whose first characters are // are skipped. Each other line is split on
            // ';' and only its first two fields are used, so "speed; 12 // px" gives key "speed"
            // and value "12". A line with no ';' adds nothing.
            if (!aLine.startsWith("//")) {
                linePair = Utility.splitString(aLine, ";");
                 if (linePair.length > 1) {
                    String key = linePair[0].trim();
                    String value = linePair[1].trim();
                    if (value.contains("//")) {
                        value = Utility.splitString(value, "//")[0].trim();
                    }
                    dictionaryKeyValue.put(key, value);

                }
            }
        }
        return dictionaryKeyValue;
    }
    public static String readFileAsString(String path) throws IOException {
        String result = "";
        byte[] buffer = null;
        if(path.startsWith("/")){
            path = path.substring(1);
        }

        // Missing files return null rather than throwing, and loadKeyValueFile relies on this.
        if(AssetsBundleManager.isFileMissing(path))
        {
            return null;
        }
        FileHandle texSrc = AssetsBundleManager.getFileHandle(path);
        Debug.log("Loading..."+path,(short)64);
        InputStream reader = texSrc.read();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        do {
            buffer = readChunk(reader);
            if (buffer == null) {
                break;
            }
            bytes.write(buffer, 0, buffer.length);
            
        } while (true);


        // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
        result = bytes.toString();
        return result;
    }
    public static byte[] readChunk(InputStream str) throws IOException {
        byte[] buff = new byte[1000];
        byte[] buff2 = null;
        int bytesRead = str.read(buff, 0, 1000);

        // A read of 0 bytes is treated like end of stream, which ends the loop in
        // readFileAsString. Each chunk is copied to an array of exactly bytesRead bytes, so the
        // caller can write its full length.
        if ((bytesRead == 0) || (bytesRead == -1)) {
            return null;
        }
        buff2 = new byte[bytesRead];
        System.arraycopy(buff, 0, buff2, 0, bytesRead);
        return buff2;
    }
}
