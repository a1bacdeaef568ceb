package com.taltavik.IdleGame.generators;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;

/**
 * Each purchase adds amountStep to amount and raises the cost linearly with count. Each tier
 * doubles production at the default growthRate of 2.
 */
public class Generator extends GeneratorAbstract {

    public BigDouble baseValue;
    public float amount;
    public float amountStep;
    public StageAbstract stage;
    public float initialAmount;
    public float initialAmountStep;
    public float growthRate = 2f;

    public Generator(StageAbstract stage, BigDouble baseCost, float productionX, float productionY, int count) {
        this.stage = stage;
        this.baseValue = baseCost;
        this.amount = productionX;
        this.initialAmount = productionX;
        this.amountStep = productionY;
        this.initialAmountStep = productionY;
        this.maxCount = count;
    }

    @Override
    public int getCount() {
        // This getter has a side effect. While freeUpgrades or debug mode is on, a tier-0
        // generator's count is set to maxCount and stays there.
        if((Game.freeUpgrades || Debug.debugMode) && tier==0){
            this.count=this.maxCount;
        }
        return this.count;
    }

    @Override
    public int getTier() {
        return this.tier;
    }

    @Override
    public int getMaxCount() {
        return this.maxCount;
    }

    @Override
    public boolean canPrestige(){
        // Prestige needs a full generator (count equals maxCount) that is still below maxTier.
        return this.count==this.maxCount && this.tier<this.maxTier;
    }

    @Override
    public boolean canAfford(BigDouble income) {
        if (Game.freeUpgrades) {
            return this.count<this.maxCount;
        }
        return income.greaterOrEqual(getNextCost()) && this.count<this.maxCount;
    }

    @Override
    public BigDouble getProduction() {
        // Example: at stage index 0 the stage factor is 1 for any stageProductionBase. With amount 2, tier
        // 2, growthRate 2 and multiplier 1, production is 2 * 4 = 8.
        BigDouble stageUpgradeValue = new BigDouble(Game.stageProductionBase).pow(stage.getStageIndexAsFloat());
        return stageUpgradeValue.multiply(this.amount * Math.pow(this.growthRate , this.tier) *this.multiplier);
    }

    @Override
    public int getMaxAffordable(BigDouble budget) {
        // Counts up from the current count, subtracting the cost of each count paid for, and
        // returns how many counts were gained. Never more than maxCount minus the current count.
        int maxPurchase = this.getCount();

        // Keep incrementing the purchase count while the budget is sufficient
        while (canAffordCount(budget, maxPurchase) && maxPurchase <this.maxCount) {
            budget = budget.minus(getCostForCount(maxPurchase));
            maxPurchase++;
        }

        // Adjust if the purchase count exceeds the maximum allowed count
        if (maxPurchase <= this.maxCount){
            return maxPurchase-this.getCount();
        }
        else {
            return this.maxCount-this.getCount();
        }
    }

    @Override
    public BigDouble getNextCost() {
        BigDouble stageUpgradeValue = new BigDouble(Game.stageProductionBase).pow(stage.getStageIndexAsFloat());
        // Example: stage index 0, baseValue 10, count 3 gives 10 * 1 * (0 + 1) * 3 = 30.
        return this.baseValue.times(stageUpgradeValue).times((stage.getStageIndexAsFloat() + 1) * this.count);
    }

    @Override
    public void upgradeTier(){
        if(this.tier<maxTier) {
            tier += 1;
            // A new tier starts again at count 1 with the initial amount and step. At maxTier the
            // call does nothing.
            this.count = 1;
            this.amount = this.initialAmount;
            this.amountStep = this.initialAmountStep;
        }
    }

    @Override
    public void buy(Bank bank) {
        // While freeUpgrades is set the purchase is free, but spendIncome is still called with zero.
        if (Game.freeUpgrades) {
            bank.spendIncome(new BigDouble(0.0), "generatorUpgrade");
        } else {
            bank.spendIncome(getNextCost(), "generatorUpgrade");
        }
        this.count += 1;
        this.amount += this.amountStep;
        // Only buy notifies the stage. grantOne raises count and amount without spending or
        // calling onLevelUp.
        this.stage.onLevelUp();
    }

    @Override
    public void grantOne() {
        this.count += 1;
        this.amount += this.amountStep;
    }

    public boolean canAffordCount(BigDouble budget,int purchaseCount) {
        return budget.greaterOrEqual(getCostForCount(purchaseCount)) && this.count<this.maxCount;
    }

    public BigDouble getCostForCount(int purchaseCount) {
        BigDouble stageUpgradeValue = new BigDouble(Game.stageProductionBase).pow(stage.getStageIndexAsFloat());
        // Same formula as getNextCost, but for any purchaseCount.
        return this.baseValue.times((stage.getStageIndexAsFloat() + 1) * purchaseCount).times(stageUpgradeValue);
    }

}
