/*
 * Reads an asset-bundle file line by line, returning each line with a newline appended and null at
 * the end of the file.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader
{
    public BufferedReader reader;

    public boolean ended = false;

    public StringFileReader(String path)   {

        // For a missing file, reader stays null, so close and readLine can't be used.
        if(AssetsBundleManager.isFileMissing(path))return;
        reader = new BufferedReader(AssetsBundleManager.getFileHandle(path).reader());
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public String readLine() throws IOException {

        String str = reader.readLine();
        if ((str != null)) str += "\n";

        return str;
    }
}
