/*
 * Adapts the restaurant stage to casino stages. Animation ids, chair count and product type all
 * come from the configured stage name and agent count. Customers are CasinoRestaurantCustomer
 * instances, and the stage draws through the shared casino stage skeleton, with top and bottom
 * skeleton painting left empty.
 */
package com.taltavik.IdleGame.stage.casino;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.GameConfigManager;
import com.taltavik.IdleGame.Product;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.IdleGame.stageagents.CasinoRestaurantCustomer;
import com.taltavik.IdleGame.stageagents.Customer;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.PlatformService;

public class CasinoRestaurantStage extends Restaurant {
    public Product.productType productType;
    public CasinoRestaurantStage(Bank bank, WareHouse warehouse, int stageID, String stageKey) {
        super(bank, warehouse, stageID, stageKey);
        // Needs a product enum constant named stage name plus "Product"; valueOf throws
        // IllegalArgumentException otherwise.
        productType = Product.productType.valueOf(GameConfigManager.getStageName(getStageIndex()) + "Product");
    }

    @Override
    public String getSubtitle() {
        String stageName = GameConfigManager.getStageName(getStageIndex());
        StringBuilder sb = new StringBuilder(stageName);
        // Inserts a slash before the first "Stage", so "casinoStage3" becomes "casino/Stage3".
        sb.insert(stageName.indexOf("Stage"), "/");
        return sb.toString();
    }

    @Override
    public Product.productType parseProductType(String animationName) {
        // Ignores animationName, so every animation maps to this stage's single product type.
        return productType;
    }

    @Override
    public void loadStageStates() {
        String stageName = GameConfigManager.getStageName(getStageIndex());

        // The locked id uses the name plus "Locked"; the stage and hut share the unlocked and
        // locked ids.
        stageLockedAnimId = PlatformService.stringToId(stageName + "Locked");
        hutUnlockedAnimId = stageUnlockedAnimId = PlatformService.stringToId(stageName);
        hutLockedAnimId = stageLockedAnimId;
    }

    @Override
    public void setChairCount() {
        // One chair per configured agent.
        chairCount = GameConfigManager.getMaxAgentCount(getStageIndex());
    }

    @Override
    public Customer createCustomer() {
        // Each customer is created with id 0.
        return new CasinoRestaurantCustomer(0, this);
    }

    @Override
    public void initAnimation() {
        BitmapCacher.loadCasinoStageSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.casinoStageResources);
    }

    @Override
    public void paintTopSkeleton(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }

    @Override
    public void paintBottomSkeleton(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }
}
