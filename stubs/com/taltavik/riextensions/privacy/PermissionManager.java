// Stand-in for the device's privacy-consent and runtime-permission service (riextensions
// PermissionManager). There is no consent screen and no permission can be granted here.
package com.taltavik.riextensions.privacy;

public class PermissionManager {
    public static void showPermissions(boolean fromSettings) {
        System.out.println("[Permissions] no consent screen here");
    }
}
