/*
 * Declares a listener interface that has no methods.
 */
package com.taltavik.IdleGame.DynamicPanels;

public interface AssetBundleManagerListner {
}
