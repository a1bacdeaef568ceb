/*
 * Holds the state every generator shares (purchase count, cap, tier, tier cap and production
 * multiplier) as public fields with defaults, and declares the cost, production, purchase and tier
 * operations that each subclass implements.
 */
package com.taltavik.IdleGame.generators;

import com.taltavik.IdleGame.Bank;
import com.taltavik.IdleGame.BigDouble.BigDouble;

public abstract class GeneratorAbstract {
    public float multiplier=1;
    /**
     * Counts start at 1 and tiers at 0; Generator.upgradeTier puts count back to 1 on each tier
     * step.
     */
    public int count=1;
    public int maxCount=30;
    public int tier=0;
    public int maxTier=3;

    abstract public int getCount();
    abstract public int getTier();
    abstract public int getMaxCount();
    abstract public boolean canPrestige();
    public boolean isMaxTier(){
        return this.tier==maxTier;
    }
    abstract public boolean canAfford(BigDouble income);
    abstract public BigDouble getProduction();
    abstract public int getMaxAffordable(BigDouble budget);
    abstract public BigDouble getNextCost();
    abstract public void upgradeTier();
    abstract public void buy(Bank bank);
    abstract public void grantOne();

    public void setMultiplier(float multiplier){
        this.multiplier=multiplier;
    }


}
