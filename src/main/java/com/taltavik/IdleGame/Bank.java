/*
 * Keeps the player's currency balance as a BigDouble. It is restored from GameStorageManager when
 * constructed and written back only when saveIncome is called. Each add or spend reports the
 * amount and its source tag to PlayerWallet, and additions also go to LevelUpManager.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.PlayerWallet;

public class Bank {
    public WareHouse wareHouse;

    public BigDouble income = new BigDouble(10.0);

    public Bank() {
        loadIncome();
    }

    public void addIncome(BigDouble value, String sourceTag) {
        income = income.add(value);
        LevelUpManager.getInstance().addCurrency(value);
        PlayerWallet.recordEarned(sourceTag, value.toString(), "currency");
    }

    public BigDouble getIncome() {
        return income;
    }

    public WareHouse getWareHouse() {
        return wareHouse;
    }

    /**
     * No balance check happens here; if a negative value is saved, loadIncome resets it to 0 on
     * the next load.
     */
    public void spendIncome(BigDouble value, String sourceTag) {
        income = income.minus(value);
        PlayerWallet.recordSpent(sourceTag, value.toString(), "currency");
    }

    public void paint(PolygonSpriteBatch g, Point p) {
    }

    public void loadIncome() {
        String income = GameStorageManager.getBankValue("income", "10");
        this.income = BigDouble.parse(income);
        // A stored value that is negative, infinite or NaN becomes 0 and is saved at once, so it
        // is not read again.
        if (this.income.lessThan(0.0) || BigDouble.isInfinite(this.income) || BigDouble.isNaN(this.income)) {
            this.income = new BigDouble(0.0);
            saveIncome();
        }
    }

    public void saveIncome() {
        GameStorageManager.setBank("income", income + "");
    }

    public void setWareHouse(WareHouse wareHouse) {
        this.wareHouse = wareHouse;
    }
}
