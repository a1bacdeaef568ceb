/*
 * Tracks one achievement's goal, progress and level in public fields. These are loaded from
 * Storage when the object is built and written back by saveState. addProgress adds one unit at a
 * time; once isGoalReached holds, markRewardUnclaimed uses up the required amount and raises the
 * claim flag. claimReward then pays the bonus, advances the level and draws a new random goal. The
 * saved* fields mirror the last written values, so saveState stores only what changed.
 */
package com.taltavik.IdleGame.Achievements;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.IdleGame.GameStorageManager;
import com.taltavik.IdleGame.LevelUpManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Achievement
{
    public String id;
    public String title;
    public String description;
    public int savedLevel;
    public int level;
    public float savedValue;
    public float currentValue;
    public boolean hasUnclaimedReward;
    public boolean savedUnclaimedReward;
    public float progressRatio;
    /**
     * Stays 0 except for the three stage ids, and isMaxedOut treats 0 as no level cap.
     */
    public int maxLevel;
    public boolean consumable;


    public int multiplier;
    public int minRandom;
    public int maxRandom;
    public float requiredValue;
    public BigDouble rewardMultiplier;
    /**
     * Set when any JSON or stored value fails to parse; fields after the failing one keep their
     * defaults, and isGoalReached then always returns false.
     */
    public boolean hasError = false;
    public String keyPrefix;

    public Achievement(String id, String key, JsonValue json)
    {
        this.id = id;
        this.keyPrefix = key;
        try
        {
            title = json.getString("name");
            description = json.getString("description");
            multiplier = Integer.parseInt(json.getString("multiplier"));
            minRandom = Integer.parseInt(json.getString("minRandom"));
            maxRandom = Integer.parseInt(json.getString("maxRandom"));
            rewardMultiplier = BigDouble.parse(json.getString("rewardMultiplier"));
            // Stored keys are keyPrefix + field name + "_" + id; a missing key gives level 0,
            // value 0 and the field's current false flag.
            level = Integer.parseInt(Storage.getString(key+"currentLevel_" + id, "0"));
            currentValue = Float.parseFloat(Storage.getString(key+"currentValue_" + id, "0"));
            hasUnclaimedReward = Boolean.parseBoolean(Storage.getString(key+"hasUnclaimedReward_" + id, hasUnclaimedReward+""));
            savedLevel = level;
            savedValue = currentValue;
            savedUnclaimedReward = hasUnclaimedReward;
        }
        catch (Exception e)
        {
            hasError = true;
            e.printStackTrace();
        }

        // Runs after the try, so a goal exists even when parsing failed.
        requiredValue = calculateRequiredValue();
        this.consumable = true;

        // Adds stage costs for rising levels while their running sum stays below the stage count
        // minus 2. For example, with costs 1, 3, 5 against a limit of 8, the sums 1 and 4 fit but
        // 9 does not, so the loop stops at 2 and maxLevel becomes 1. The local level shadows the
        // field.
        if (id.equals("unlockStages") || id.equals("maxoutStages"))
        {
             int cost =0;
             int level =0;
             int stageCount1 = GameStorageManager.getStageCount()-2;

             while (cost + getStageCost(level) < stageCount1)
             {
                 cost += getStageCost(level);
                 level++;
             }
             maxLevel = level-1;

        }
        else
        if (id.equals("resetStages"))
        {
            // Same walk, but against three times the stage budget.
            int cost =0;
            int level =0;
            int stageCount = (GameStorageManager.getStageCount()-2)*3;

            while (cost + getStageCost(level) < stageCount)
            {
                cost += getStageCost(level);
                level++;
            }
            maxLevel = level-1;
        }
    }

    // Checks if the goal is reached and updates progressRatio
    public boolean isGoalReached()
    {
        if (hasError)
            return false;

        if(hasUnclaimedReward)
            return false;

        progressRatio = ((currentValue * 1f) / requiredValue)*1f;

        // A ratio of 0.98 or more counts as complete and is shown as 1; for example, 99 of 100
        // counts. A consumable achievement also needs the full required value.
        if(progressRatio>=0.98f && (!consumable || currentValue >= requiredValue))
        {
            progressRatio = 1f;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Pays LevelUpManager's bonus times rewardMultiplier into the bank. It levels up before
     * saving, so the new level, the leftover value and the cleared flag are stored together.
     */
    public void claimReward()
    {
        BigDouble temp = LevelUpManager.getInstance().getBonusAmount();
        BigDouble temp2 = temp.times(rewardMultiplier);
        AchievementTracker.view.getBank().addIncome(temp2,"achievement");
        hasUnclaimedReward = false;
        levelUp();
        saveState();
    }

    public void markRewardUnclaimed()
    {
        // Consumable progress is reduced by the goal, so any overflow counts toward the next
        // level: 12 of 10 leaves 2.
        if(consumable)
        {
            consumeProgress();
        }
        hasUnclaimedReward = true;
    }

    public void consumeProgress()
    {
        if (requiredValue > currentValue)
        {
            PlatformService.showMessage("Error", "Error occured while consuming " + id);
        }

        currentValue -= requiredValue;
    }

    /**
     * Same ratio as isGoalReached but without the error, claim or full-value checks; meant for
     * display.
     */
    public float getProgress()
    {
        progressRatio = ((currentValue * 1f) / requiredValue)*1f;

        if(progressRatio>=0.98f)
        {
            progressRatio = 1f;
        }

        return progressRatio;
    }

    /**
     * The goal grows linearly with level plus a random term. With min and max both 3, level 2 and
     * multiplier 5, it is 2*5+3 = 13; with distinct bounds, the term comes from
     * randomInt(minRandom, maxRandom+1).
     */
    public final float calculateRequiredValue()
    {
        if (minRandom == maxRandom)
        {
            return level * multiplier + maxRandom;
        }
        return level * multiplier + PlatformService.randomInt(minRandom,maxRandom+1);
    }

    /**
     * Unlike calculateRequiredValue, this always draws a random term, so repeated calls with the
     * same argument can differ.
     */
    public final float getStageCost(int stageAgentId)
    {
        return stageAgentId * multiplier + PlatformService.randomInt(minRandom, maxRandom + 1);
    }

    public void levelUp()
    {
        if(!isMaxedOut())
        {
            level++;
            requiredValue = calculateRequiredValue();
        }
    }

    /**
     * Saves after the check, so a reward triggered here is persisted at once.
     */
    public void addProgress()
    {
        currentValue+=1;

        if (isGoalReached())
        {
            markRewardUnclaimed();
        }
        saveState();
    }

    public boolean isMaxedOut()
    {
        // With maxLevel 1 this becomes true at level 2; maxLevel 0 never maxes out.
        return level > maxLevel && maxLevel>0;
    }
    /**
     * Changes memory only; the values reach Storage on the next saveState, which sees them differ
     * from the saved mirrors.
     */
    public void reset()
    {
        this.level = 0;
        currentValue = 0;
        requiredValue = calculateRequiredValue();
        hasUnclaimedReward = false;
    }

    /**
     * Each field is written only when it differs from its mirror, and the mirror is updated right
     * after the write.
     */
    public void saveState()
    {
        if (level != savedLevel)
        {
            Storage.putString(keyPrefix +"currentLevel_" + id, "" + level);
            savedLevel = level;
        }

        if (currentValue != savedValue)
        {
            Storage.putString(keyPrefix +"currentValue_" + id, "" + currentValue);
            savedValue = currentValue;
        }

        if (savedUnclaimedReward != hasUnclaimedReward)
        {
            Storage.putString(keyPrefix +"hasUnclaimedReward_" + id, "" + hasUnclaimedReward);
            savedUnclaimedReward = hasUnclaimedReward;
        }
    }

}
