// Stand-in for the cloud sign-in service's callback interface (riextensions cloudsync2).
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface SignInListener {
    void onSignInResult(boolean success, boolean cancelled);

    void onProfileReceived(HashMap profile, Texture image);
}
