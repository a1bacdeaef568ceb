// Stand-in for the analytics library's host interface (riextensions analyticsri): the file and
// platform access the library asks of the game; AnalyticsClientImpl implements it.
package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;

public interface AnalyticsClient {
    String getPlatformType();

    String readFile(String fileName) throws IOException;

    boolean fileExists(String fileName);

    void writeFile(String fileName, String text, boolean append);

    void writeFileTruncate(String fileName, String text);
}
