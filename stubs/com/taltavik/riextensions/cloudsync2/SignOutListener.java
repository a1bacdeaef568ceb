// Stand-in for the cloud sign-in service's sign-out callback (riextensions cloudsync2).
package com.taltavik.riextensions.cloudsync2;

public interface SignOutListener {
    void onSignOutResult(boolean success);
}
