/*
 * A restaurant Customer whose animation is built on the casino customer skeleton from the bitmap
 * cache.
 */
package com.taltavik.IdleGame.stageagents;

import com.taltavik.IdleGame.stage.restaurants.Restaurant;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;

public class CasinoRestaurantCustomer extends Customer {
    public CasinoRestaurantCustomer(int stageNumber, Restaurant restaurant) {
        super(stageNumber, restaurant);
    }

    @Override
    public void createAnimation() {
        this.animation = new SkeletonAnimation(this,BitmapCacher.getCasinoCustomer());
    }
}
