/*
 * Models one purchasable generator whose price grows linearly with how many are owned and whose
 * income grows tenfold per stage index and by growthFactor per level. Buying goes through
 * canAfford, then onCollect, which charges getRate at the current count before incrementing, then
 * notifies the stage; onPurchase adds one without charging. Once count reaches max, levelUp raises
 * the level and restarts count, amount and step from their initial values. count, max, level,
 * maxLevel and multiplier are inherited from GeneratorAbstract.
 */
package com.taltavik.IdleGame.generators;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;

public class ChickenGenerator extends GeneratorAbstract {
    public float baseCost = 0.0F;
    public float amount = 0.0F;
    public float initialAmount = 0.0F;
    public float step = 0.0F;
    public float initialStep = 0.0F;
    /**
     * Profit multiplier applied once per level; at 2 each level doubles getProfit.
     */
    public float growthFactor = 2.0F;

    public StageAbstract stage;

    public ChickenGenerator(StageAbstract stage, float baseCost, float amount, float step,
            int max) {
        this.stage = stage;
        this.baseCost = baseCost;
        this.amount = amount;
        this.initialAmount = amount;
        this.step = step;
        this.initialStep = step;
        this.max = max;
    }

    @Override
    public boolean canAfford(float bankAmount) {
        return (bankAmount >= getRate() && this.count < this.max);
    }

    @Override
    public boolean canLevelUp() {
        return (this.count == this.max && this.level < this.maxLevel);
    }

    @Override
    public int getCount() {
        // In cheat or debug mode the stored count is overwritten with max, so the generator reads
        // as full and getAffordableCount returns 0.
        if (Game.isCheatMode || Debug.isDebugMode) {
            this.count = this.max;
            return this.count;
        }
        return this.count;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public int getMax() {
        return this.max;
    }

    @Override
    public float getProfit() {
        // Example: amount 5, stage index 2, level 1, multiplier 1 gives 5 × 100 × 2 = 1000.
        return (float)(this.amount * Math.pow(10.0D, this.stage.getStageIndex()) * Math.pow(this.growthFactor, this.level)) * this.multiplier;
    }

    @Override
    public float getRate() {
        // Same formula as getCostAt for the current count, so with count 0 the price is 0.
        return (float)(this.baseCost * (this.stage.getStageIndex() + 1.0F) * (this.count * Math.pow(10.0D, this.stage.getStageIndex())));
    }

    @Override
    public void levelUp() {
        if (this.level < this.maxLevel) {
            this.level++;
            // Count restarts at 1, not 0, after a level-up.
            this.count = 1;
            this.amount = this.initialAmount;
            this.step = this.initialStep;
        }
    }

    @Override
    public void onCollect(Bank bank) {
        bank.deductCoins(getRate());
        this.count++;
        this.amount += this.step;
        this.stage.onGeneratorBought();
    }

    @Override
    public void onPurchase() {
        this.count++;
        this.amount += this.step;
    }

    /** Number of further purchases the given balance can pay for, capped at the maximum count. */
    @Override
    public int getAffordableCount(float balance) {
        int newCount;
        // Walks forward from the current count, paying each getCostAt out of the balance; with
        // balance 50, baseCost 10, stage index 0 and count 1 it pays 10, then 20, cannot pay 30,
        // and returns 2.
        for (newCount = getCount(); canAffordAt(balance, newCount) && newCount < this.max; balance -= getCostAt(newCount), newCount++) {}
        int max = this.max;
        if (newCount <= max) {
            return newCount - getCount();
        }
        return max - getCount();
    }

    public boolean canAffordAt(float currency, int count) {
        return currency >= getCostAt(count) && this.count < this.max;
    }

    public float getCostAt(int count) {
        return (float)(this.baseCost * (this.stage.getStageIndex() + 1.0F) * (count * Math.pow(10.0D, this.stage.getStageIndex())));
    }
}
