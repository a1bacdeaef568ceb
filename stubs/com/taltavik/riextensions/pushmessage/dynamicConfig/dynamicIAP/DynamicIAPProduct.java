// Stand-in for the dynamic-config service's server-defined IAP product (riextensions dynamicIAP).
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

public class DynamicIAPProduct {
    public String productId;
}
