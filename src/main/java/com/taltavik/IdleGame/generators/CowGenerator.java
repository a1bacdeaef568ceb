/*
 * Uses the same pricing and income model as ChickenGenerator: cost is baseCost × (stage index + 1)
 * × count × 10^stage index, and profit is amount × 10^stage index × growthFactor^level ×
 * multiplier. canAfford gates onCollect, which charges before incrementing count and growing
 * amount by step, then calls stage.onGeneratorBought; onPurchase grows without charging.
 * canLevelUp allows levelUp only at full count, and levelUp resets count to 1 and amount and step
 * to the constructor values.
 */
package com.taltavik.IdleGame.generators;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;

public class CowGenerator extends GeneratorAbstract {
    public float baseCost = 0.0F;
    public float amount = 0.0F;
    public float initialAmount = 0.0F;
    public float step = 0.0F;
    public float initialStep = 0.0F;
    public float growthFactor = 2.0F;

    public StageAbstract stage;

    /**
     * capacity becomes the inherited max; baseAmount and step are also kept as initialAmount and
     * initialStep so levelUp can restore them.
     */
    public CowGenerator(StageAbstract stage, float baseCost, float baseAmount, float step,
            int capacity) {
        this.stage = stage;
        this.baseCost = baseCost;
        this.amount = baseAmount;
        this.initialAmount = baseAmount;
        this.step = step;
        this.initialStep = step;
        this.max = capacity;
    }

    @Override
    public boolean canAfford(float availableAmount) {
        return (availableAmount >= getRate() && this.count < this.max);
    }

    @Override
    public boolean canLevelUp() {
        return (this.count == this.max && this.level < this.maxLevel);
    }

    @Override
    public int getCount() {
        if (Game.isCheatMode || Debug.isDebugMode) {
            // Cheat or debug mode permanently writes max into count, not just into the returned
            // value.
            this.count = this.max;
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
        return (float)(this.amount * Math.pow(10.0D, this.stage.getStageIndex()) * Math.pow(this.growthFactor, this.level)) * this.multiplier;
    }

    @Override
    public float getRate() {
        return (float)(this.baseCost * (this.stage.getStageIndex() + 1.0F) * (this.count * Math.pow(10.0D, this.stage.getStageIndex())));
    }

    @Override
    public void levelUp() {
        if (this.level < this.maxLevel) {
            this.level++;
            this.count = 1;
            this.amount = this.initialAmount;
            this.step = this.initialStep;
        }
    }

    @Override
    public void onCollect(Bank bank) {
        // The cost is taken at the pre-purchase count; with baseCost 2, stage index 1 and count 4
        // that is 2 × 2 × 4 × 10 = 160.
        bank.deductCoins(getRate());
        this.count++;
        this.amount+=this.step;
        this.stage.onGeneratorBought();
    }

    @Override
    public void onPurchase() {
        this.count++;
        this.amount+=this.step;
    }

    /** Number of further purchases the given balance can pay for, capped at the maximum count. */
    @Override
    public int getAffordableCount(float remainingBalance) {
        int futureCount;
        // The loop stops at the first unaffordable cost or at max; canAffordAt compares the stored
        // count with max, so the futureCount < max test is what stops it at the cap.
        for (futureCount = getCount(); canAffordAt(remainingBalance, futureCount) && futureCount < this.max; remainingBalance -= getCostAt(futureCount), futureCount++) {}
        int max = this.max;
        // futureCount can exceed max only if the count was already above max before the loop, so
        // the second branch covers just that case.
        if (futureCount <= max) {
            return futureCount - getCount();
        }
        return max - getCount();
    }

    public boolean canAffordAt(float remainingAmount, int futureCount) {
        return (remainingAmount >= getCostAt(futureCount) && this.count < this.max);
    }

    public float getCostAt(int futureCount) {
        return (float)(this.baseCost * (this.stage.getStageIndex() + 1.0F) * (futureCount * Math.pow(10.0D, this.stage.getStageIndex())));
    }
}
