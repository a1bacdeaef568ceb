/*
 * Declares what the idle gameplay view offers to other code: floating text and coin or gem
 * emitters at screen positions, the positions of the coin and gem counters, double-production and
 * double-truck boosts whose durations come from a warehouse config, queued gameplay pop-ups, game
 * speed and variant settings, rendering with a PolygonSpriteBatch, and access to the bank,
 * production rate and items.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.popUps.GamePlayPopUp;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.platform.ArrayList;

import org.json.JSONObject;

public interface IViewIdle {

    void addFloatingText(String text, float x, float y, int r, int g, int b, float scale);

    /**
     * Takes the same parameters as addFloatingText, plus the stage the text moves with.
     */
    void addStageFloatingText(String text, float x, float y, int r, int g, int b, float scale, StageAbstract stage);

    boolean isDoubleProductionActive();

    void loadGameplay();

    Bank getBank();

    float getCoinCounterX();

    void saveProgress();

    float getDoubleTruckDuration(JSONObject warehouseConfig);

    float getDoubleProductionDuration(JSONObject warehouseConfig);

    void onWarehouseIdle();

    void startDoubleTruck();

    boolean isDoubleTruckActive();

    float getGemCounterX();

    void dismissScreen();

    void render(PolygonSpriteBatch spriteBatch);

    void removePopUp(GamePlayPopUp popUp);

    void resetScroll();

    int getGameSpeed();

    void addCoinEmitter(float x, float y, float scale);

    BigDouble getProductionRate();

    void queuePopUp(GamePlayPopUp popUp);

    void startDoubleProduction();

    void unblockInput();

    void setSpeed(int speed);

    void showWarehouseLevelUp();

    void addGemEmitter(float x, float y);

    /**
     * Overload of addCoinEmitter without a scale argument.
     */
    void addCoinEmitter(float x, float y);

    void setVariant(int variant);

    float getGemCounterY();

    float getCoinCounterY();

    ArrayList getItems();
}
