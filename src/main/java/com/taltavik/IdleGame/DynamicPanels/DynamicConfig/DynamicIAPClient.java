/*
 * Wraps one DynamicIAPProduct for the dynamic-config code. refresh and the skeleton animation
 * callbacks are empty, so an instance only holds its product.
 */
package com.taltavik.IdleGame.DynamicPanels.DynamicConfig;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

public class DynamicIAPClient implements AnimationEventListener
{
    /**
     * Each constructor call overwrites this, so it points at the most recently created client.
     */
    public static DynamicIAPClient instance;
    /**
     * Starts false, and DynamicConfigClient.isAvailable returns this flag.
     */
    public static boolean enabled = false;
    public DynamicIAPProduct product;

    public DynamicIAPClient(DynamicIAPProduct product) {
        instance = this;
        this.product = product;
    }

    public void refresh()
    {
    }

    public DynamicIAPProduct getProduct() {
        return this.product;
    }

    @Override
    public void animationEventOfSkeleton(int i, float f, String str) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i2) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
    }
}
