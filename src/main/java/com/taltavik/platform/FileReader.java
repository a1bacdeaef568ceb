/*
 * readLine and close are left to subclasses, and the constructor does nothing, so each subclass
 * opens its own source.
 */
package com.taltavik.platform;

import java.io.IOException;

/**
 * Line reader over a game file; subclasses decide where the lines come from.
 */
public abstract class FileReader {
    public FileReader() {
    }

    public abstract String readLine() throws IOException;

    public abstract void close() throws IOException;
}
