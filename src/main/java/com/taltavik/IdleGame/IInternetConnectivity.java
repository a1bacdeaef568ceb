/*
 * Single callback invoked when internet connectivity changes.
 */
package com.taltavik.IdleGame;

public interface IInternetConnectivity {
    void onConnectivityChanged();
}
