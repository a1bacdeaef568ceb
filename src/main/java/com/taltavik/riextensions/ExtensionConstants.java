package com.taltavik.riextensions;

/**
 * Keys shared by the extensions and the game.
 */
public class ExtensionConstants {
    /**
     * Remote config key (and local storage key) of the offline level wallet.
     */
    public static String offlineLevelWalletKey = "offlineLevelWallet";
}
