// Stand-in for the cloud save service's settings (riextensions cloudsync2): there is no cloud
// save server here, so no address.
package com.taltavik.riextensions.cloudsync2;

public class CloudSyncUtils {
    public static String CLOUD_SYNC_URL = "";
}
