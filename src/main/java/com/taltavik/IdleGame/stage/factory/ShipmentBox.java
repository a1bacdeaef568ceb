/*
 * Moves one shipment box from the warehouse's box bone off the right edge of the screen, carrying
 * a product amount. setWarehouseAndLoad must run before the first update, because movement speed
 * and payout both go through the stored warehouse. Once the box's x passes the screen width, it
 * deposits its amount once. The delivered flag stops later updates from paying again.
 */
package com.taltavik.IdleGame.stage.factory;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.IdleGame.NumberUtils;
import com.taltavik.IdleGame.WareHouse;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ShipmentBox extends GameObject {

    public boolean delivered;
    public WareHouse warehouse;
    public BigDouble amount;

    public ShipmentBox() {
        super(1);
    }

    @Override
    public void update() {



        // Moves right by the warehouse's current truck speed on every update, even after delivery.
        position.x += warehouse.getEffectiveTruckSpeed();

        // Pays only the first time the box crosses the right edge.
        if (position.x > GameManager.screenWidth && !delivered) {
            // The coin burst plays only while the view's item list is empty, at a random vertical
            // offset of up to 50.
            if(warehouse.view.getItems().size()<=0)
            {
                LevelUpManager.getInstance().view.addCoinEmitter(position.x,position.y+ PlatformService.randomInt(-50,50));
            }
            delivered = true;
            warehouse.depositMoney(amount);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        Bitmap.drawBitmap(g, BitmapCacher.shipmentBoxBitmap, position.x - BitmapCacher.shipmentBoxBitmap.getWidth() / 2f, position.y - BitmapCacher.shipmentBoxBitmap.getHeight() / 2f);

        String amountStr = NumberUtils.formatDefault(amount)+"~";
        // The amount label is centred on the box and raised one full bitmap height above its
        // centre, half a height above its top edge.
        Game.rewardFont.drawString(g,amountStr,position.x-Game.blackFontLarge.getStringWidth(amountStr)/2f ,position.y - BitmapCacher.shipmentBoxBitmap.getHeight() * 1f,1);
    }

    public void setStartingPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }
    /**
     * Resets delivered, so a box can be loaded again and pay a new amount.
     */
    public void setWarehouseAndLoad(WareHouse warehouse, BigDouble amount) {
        delivered = false;
        this.warehouse = warehouse;
        this.amount=amount;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackId, float aniId, String animEventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }
}
