package com.taltavik.ext_gamemanager.assetbundles;

/**
 * What the extensions see of a game view (GameClientInterface.getCurrentView); GameView implements
 * it.
 */
public interface GameViewInterface {
}
