/*
 * Implements a generator that keeps its count in count2 and maxCount2 rather than the inherited
 * fields. Its cost grows geometrically with each purchase, and its production ignores the count.
 * Tier is fixed at 0, prestige is never possible, upgradeTier does nothing and getMaxAffordable
 * returns 0. buy charges the bank, or charges zero while freeUpgrades is set, then adds one to
 * count2.
 */
package com.taltavik.IdleGame.generators;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.newgameproject.Game;

public class GenericGenerator extends GeneratorAbstract {
    public BigDouble startCost;
    public BigDouble baseProduction;
    public float productionMultiplier;
    public int count2;
    public int maxCount2;
    public BigDouble costIncrement;

    @Override
    public int getCount() {
        return this.count2;
    }

    @Override
    public int getTier() {
        return 0;
    }

    @Override
    public boolean canPrestige(){
        return false;
    }

    @Override
    public int getMaxCount() {
        return this.maxCount2;
    }

    @Override
    public boolean canAfford(BigDouble income) {
        return income.greaterOrEqual(getNextCost()) && this.count2<this.maxCount2;
    }


    @Override
    public BigDouble getProduction() {
       // Uses productionMultiplier, not the inherited multiplier that setMultiplier changes.
       return baseProduction.times(this.productionMultiplier);
    }

    @Override
    public int getMaxAffordable(BigDouble budget) {
        return 0;
    }

    /**
     * Example: startCost 10, costIncrement 2 and count2 3 give 10 * 2^3 = 80 for the next
     * purchase.
     */
    @Override
    public BigDouble getNextCost() {
        //Cost[i+1] = StartCost * (CostIncrement ^ i)
        return this.startCost.times(this.costIncrement.pow(this.count2));
    }

    @Override
    public void upgradeTier() {

    }


    @Override
    public void buy(Bank bank) {
        // Free while freeUpgrades is set, matching Generator.buy.
        if(Game.freeUpgrades){
            bank.spendIncome(new BigDouble(0.0),"genericGeneratorUpgrade");
        }
        else {
            bank.spendIncome(getNextCost(), "genericGeneratorUpgrade");
        }
        this.count2+=1;
    }

    @Override
    public void grantOne() {
        this.count2+=1;
    }
}
