/*
 * Describes a purchasable game mode whose display strings come from InformationCenter, with
 * fallback fields used when a lookup returns null. applyMode resolves those strings for the listed
 * codes only and then sets a priority shared by every instance.
 */
package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GameMode {
    public int mode;
    public String name;
    public int code;
    public boolean debug;
    /**
     * Static, so each applyMode call overwrites it for all modes.
     */
    public static int priority;
    public String description;
    public String title;
    public int productId;
    public int productKind;
    public String price;
    public int levelId;
    public String icon;
    public String descriptionFallback;
    public String titleFallback;
    public String priceFallback;
    public String iconFallback;
    public GameMode() {

    }

    public static void reset() {

    }

    /**
     * Title is looked up by productId, price and icon by levelId, and description by productKind;
     * each null result is replaced by the matching fallback field, which may itself be null.
     */
    public void resolveStrings() {
        title = InformationCenter.getProductTitle(productId);
        if (title == null) {
            title = titleFallback;
        }
        price = InformationCenter.getProductPrice(levelId);
        if (price == null) {
            price = priceFallback;
        }
        icon = InformationCenter.getProductIcon(levelId);
        if (icon == null) {
            icon = iconFallback;
        }
        description = InformationCenter.getProductDescription(productKind);
        if (description == null) {
            description = descriptionFallback;
        }
    }

    public void applyMode() {
        // Codes 1002 and 1004 to 1009 resolve strings; any other code, including 1003, leaves the
        // current strings unchanged.
        switch (code) {
            case 1002:
                resolveStrings();
                break;
            case 1004:
                resolveStrings();
                break;
            case 1005:
                resolveStrings();
                break;
            case 1006:
                resolveStrings();
                break;
            case 1007:
                resolveStrings();
                break;
            case 1008:
                resolveStrings();
                break;
            case 1009:
                resolveStrings();
                break;
            default:
                break;
        }

        // Test mode lowers the shared priority from 99999 to 3.
        int set = 99999;
        priority = set;
        if (Game.isTestMode) {
            priority = 3;
        }
    }

    public String toString() {
        return name;
    }
}
