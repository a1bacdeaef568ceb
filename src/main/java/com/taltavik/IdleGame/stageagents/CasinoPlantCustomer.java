/*
 * A Plant variant whose animations come from the front_ or back_ set by the parity of the number
 * in its bone's name, with glow enabled.
 */
package com.taltavik.IdleGame.stageagents;

import com.esotericsoftware.spine.Bone;
import com.taltavik.IdleGame.stage.StageAbstract;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;

public class CasinoPlantCustomer extends Plant {

    public String animPrefix="";
    public CasinoPlantCustomer(int stageNumber, StageAbstract stage, Bone bone, SkeletonResources skeleton){
        super(stageNumber, stage, bone, skeleton);
    }

    @Override
    public void loadAnimationNames() {

        // the bone name carries its index after the first six characters
        int index = Integer.parseInt(bone.getData().getName().substring(6));
        // Even indexes take the front_ set and odd ones the back_ set; an index of 3 gives
        // back_growth, back_idle and back_soilPit. A name without an integer there throws.
        if (index % 2 == 0) {
            animPrefix="front_";
        } else {
            animPrefix="back_";
        }
        growthAnim = PlatformService.stringToId(animPrefix+"growth");
        idleAnim = PlatformService.stringToId(animPrefix+"idle");
        soilPitAnim = PlatformService.stringToId(animPrefix+"soilPit");
    }
    @Override
    public void configureSlots(){
        useGlow = true;
    }


}
