// Stand-in for the cloud sign-in and save service (riextensions CloudSyncManager). Sign-in is not
// available here: every sign-in and sign-out answers "failed", no provider is enabled, nobody
// holds a token. The service is active, so the farm shows its save-progress button. The pop-up's
// sign-in requests never reach it: PlatformService.isCloudLoginSupported() answers false on the
// desktop, so the pop-up answers them itself (Facebook as signed in, Google as failed).
package com.taltavik.riextensions.cloudsync2;

public class CloudSyncManager {
    public static boolean active = true;
    public static String serverResponse;

    public static void signInWithGoogle(SignInListener listener) {
        System.out.println("[CloudSync] Google sign-in not available here");
        listener.onSignInResult(false, false);
    }

    public static void signInWithFacebook(SignInListener listener) {
        System.out.println("[CloudSync] Facebook sign-in not available here");
        listener.onSignInResult(false, false);
    }

    public static void signOutFromGoogle(SignOutListener listener) {
        listener.onSignOutResult(false);
    }

    public static void signOutFromFacebook(SignOutListener listener) {
        listener.onSignOutResult(false);
    }

    public static String getGoogleUserToken() {
        return null;
    }

    public static String getFacebookUserToken() {
        return null;
    }

    public static String getEnabledLoginProviders() {
        return null;
    }

    /**
     * Keeps the last cloud data handed over, shown as serverResponse.
     */
    public static void onDataReceived(String data) {
        serverResponse = data;
    }
}
