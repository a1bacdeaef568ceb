/*
 * Loads the active game configuration, taking each section from the container Game holds for the
 * config name and falling back to a bundled JSON file, then answers lookups by stage index or
 * player level. loadConfig must run before any getter: it recreates the level tables, picks every
 * section, expands stage-name ranges in stageSequence and maxAgentCount, and fills the gems
 * source, gems sink and pop-up sink tables. A name such as "chicken_1-3" expands to chicken1,
 * chicken2 and chicken3. All state is static and shared by every caller.
 */
package com.taltavik.IdleGame;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewWorldSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfigManager {
    /**
     * Sections chosen by loadConfig; stageSequence and maxAgentCount are replaced by their
     * expanded forms after loading.
     */
    public static JSONObject generatorConfig, warehouseConfig, valuesConfig, powerUpsConfig;
    public static JSONArray stageSequence;
    public static JSONObject maxAgentCount;
    public static JSONObject trucksUnlockConfig;
    public static JSONObject luckyWheelRewards;
    public static JSONObject gemsSinkConfig, gemsSourceConfig;
    public static JSONObject popUpSinkTypesConfig;

    //default config
    public static JSONObject gemsSinkDefault, gemsSourceDefault, popUpSinkTypesDefault;

    /**
     * Set by loadConfig to the config name it was given.
     */
    public static String currentConfigName="";

    /**
     * Level tables: outer key, then a "min-max" level range, then the value as a string; filled by
     * fillValueTable and read by the level-based getters.
     */
    public static DictionaryKeyValue<String, DictionaryKeyValue<String, String>> gemsSourceValues;
    public static DictionaryKeyValue<String, DictionaryKeyValue<String, String>> gemsSinkValues;
    public static DictionaryKeyValue<String, DictionaryKeyValue<String, String>> popUpSinkValues;
    /**
     * Fallback for getNextWorldUnlockThreshold, set to 20 by loadConfig.
     */
    public static int nextWorldThresholdDefault;

    /**
     * Rebuilds maxAgentCount so that every range key becomes one key per number. Example:
     * "cow_1-4" holding [2, 3] yields cow1=2, cow2=3, cow3=3 and cow4=3. A single number such as
     * "cow_5" takes the key's own int value, and keys without "_" are copied as they are.
     */
    public static void expandMaxAgentCount() {
        HashMap<String, Integer> maxAgentCountMap = new HashMap<>();
        Iterator<String> myKeys = maxAgentCount.keys();
        // The keys iterator is advanced once per entry, so each key is visited exactly once.
        for (int i = 0; i < maxAgentCount.length(); i++) {
            String key = myKeys.next();

            if (key.split("_").length > 1) {
                String values[] = key.split("_");
                for (int j = 1; j < values.length; j++) {
                    String numberRange[] = values[j].split("-");
                    if (numberRange.length > 1) {
                        int min = Integer.parseInt(numberRange[0]);
                        int max = Integer.parseInt(numberRange[1]);

                        // If the key's value is not an array, len stays 0 and every number in the
                        // range gets 0.
                        int len = 0, lastValue = 0;
                        try {
                            len = maxAgentCount.getJSONArray(key).length();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int ctr = 0;
                        for (int a = min; a <= max; a++) {
                            String mapKey = values[0] + a;
                            try {
                                // Once the array runs out, the last array value is repeated for
                                // the rest of the range.
                                if (ctr < len) {
                                    maxAgentCountMap.put(mapKey, maxAgentCount.getJSONArray(key).getInt(ctr));
                                    lastValue = maxAgentCount.getJSONArray(key).getInt(ctr);
                                } else {
                                    maxAgentCountMap.put(mapKey, lastValue);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ctr++;
                        }
                    } else {
                        String mapKey = values[0] + numberRange[0];
                        try {
                            // getMaxAgentCountForKey returns 0 when the value is not an int, so
                            // the entry is still created.
                            maxAgentCountMap.put(mapKey, getMaxAgentCountForKey(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    maxAgentCountMap.put(key, getMaxAgentCountForKey(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // On failure the unexpanded object is kept.
            maxAgentCount = new JSONObject(maxAgentCountMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces stageSequence with a flat list in which each "name_min-max" entry becomes one name
     * per number. It reads the unexpanded sequence through GameStorageManager.getStageCount, which
     * returns this class's getStageCount.
     */
    public static void buildStageSequence() {
        int stageCount = GameStorageManager.getStageCount();
        ArrayList arrayList = new ArrayList();

        for (int i = 0; i < stageCount; i++) {
            String key = getStageName(i);

            if (key.split("_").length > 1) {
                String values[] = key.split("_");
                for (int j = 1; j < values.length; j++) {
                    String numberRange[] = values[j].split("-");
                    if (numberRange.length > 1) {
                        int min = Integer.parseInt(numberRange[0]);
                        int max = Integer.parseInt(numberRange[1]);

                        for (int a = min; a <= max; a++) {
                            String mapKey = values[0] + a;
                            arrayList.add(mapKey);
                        }
                    } else {
                        String mapKey = values[0] + numberRange[0];
                        arrayList.add(mapKey);
                    }
                }
            } else {
                arrayList.add(key);
            }
        }

        try {
            // If parsing fails, the unexpanded sequence stays in place.
            stageSequence = new JSONArray(arrayList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads adIgnoreTimer from the power-ups section and returns 300 if it is missing or not
     * numeric.
     */
    public static float getAdIgnoreTimer() {
        try {
            return (float) powerUpsConfig.getDouble("adIgnoreTimer");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 300;
    }

    public static JSONObject getGeneratorConfig() {
        return generatorConfig;
    }

    /**
     * The index goes through getStageName, so it wraps around the sequence. A stage with no agent
     * entry gives 0.
     */
    public static int getMaxAgentCount(int currentStageIndex) {
        String stageName = getStageName(currentStageIndex);

        try {
            return maxAgentCount.getInt(stageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int getMaxAgentCountForKey(String key) {
        try {
            return maxAgentCount.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the value for the first "min-max" range, in key order, that holds the player's
     * level, both ends inclusive. If no range matches, it uses the range with the highest upper
     * bound. Example: with ranges "1-5" and "6-10", level 12 gives the "6-10" value. A missing key
     * or a malformed range returns the coinsAndAds mode name.
     */
    public static String getPopUpSinkValue(String key) {
        try {
            int level=LevelUpManager.getInstance().getLevel();
            DictionaryKeyValue<String, String> keyDictionaryKeyValue=popUpSinkValues.get(key);
            Object[] objects=keyDictionaryKeyValue.keys();
            String defaultKey="";
            int defaultLevelRange=0;
            for(int i=0; i< objects.length;i++){
                String keyString=(String) objects[i];
                String []levels=keyString.split("-");
                int l1=Integer.parseInt(levels[0]);int l2=Integer.parseInt(levels[1]);
                if(level>=l1 && level<=l2){
                    return keyDictionaryKeyValue.get(keyString);
                }

                // Only upper bounds above 0 can become the fallback range.
                if(l2 > defaultLevelRange){
                    defaultLevelRange=l2;
                    defaultKey=keyString;
                }
            }

            return keyDictionaryKeyValue.get(defaultKey);
        }catch (Exception e){
            e.printStackTrace();
        }
        return Game.sourceAndSkinModes.coinsAndAds.name();
    }

    public static JSONObject getPowerUpsConfig() {
        return powerUpsConfig;
    }

    /**
     * Uses the same level-range lookup as getPopUpSinkValue but parses the value as an int. It
     * returns 1 on a missing key, a malformed range or a non-numeric value.
     */
    public static int getGemsSinkValue(String key) {

        try {
            int level=LevelUpManager.getInstance().getLevel();
            DictionaryKeyValue<String, String> keyDictionaryKeyValue=gemsSinkValues.get(key);
            Object[] objects=keyDictionaryKeyValue.keys();
            String defaultKey="";
            int defaultLevelRange=0;
            for(int i=0; i< objects.length;i++){
                String keyString=(String) objects[i];
                String []levels=keyString.split("-");
                int l1=Integer.parseInt(levels[0]);int l2=Integer.parseInt(levels[1]);
                if(level>=l1 && level<=l2){
                    return Integer.parseInt(keyDictionaryKeyValue.get(keyString));
                }

                if(l2 > defaultLevelRange){
                    defaultLevelRange=l2;
                    defaultKey=keyString;
                }
            }

            return Integer.parseInt(keyDictionaryKeyValue.get(defaultKey));
        }catch (Exception e){
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Uses the same level-range lookup over gemsSourceValues, with 1 returned on any failure.
     */
    public static int getGemsSourceValue(String key) {
        try {
            int level=LevelUpManager.getInstance().getLevel();
            DictionaryKeyValue<String, String> keyDictionaryKeyValue=gemsSourceValues.get(key);
            Object[] objects=keyDictionaryKeyValue.keys();
            String defaultKey="";
            int defaultLevelRange=0;
            for(int i=0; i< objects.length;i++){
                String keyString=(String) objects[i];
                String []levels=keyString.split("-");
                int l1=Integer.parseInt(levels[0]);int l2=Integer.parseInt(levels[1]);
                if(level>=l1 && level<=l2){
                    return Integer.parseInt(keyDictionaryKeyValue.get(keyString));
                }

                if(l2 > defaultLevelRange){
                    defaultLevelRange=l2;
                    defaultKey=keyString;
                }
            }

            return Integer.parseInt(keyDictionaryKeyValue.get(defaultKey));
        }catch (Exception e){
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * The modulo makes indexes wrap. With 5 stages, index 7 returns entry 2. A negative index
     * makes getString throw, and the code falls back.
     */
    public static String getStageName(int currentStageIndex) {
        try {
            return stageSequence.getString(currentStageIndex % stageSequence.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //fallback to chicken
        return "chicken";
    }

    public static int getStageCount() {
        return stageSequence.length();
    }

    public static JSONObject getWarehouseConfig() {
        return warehouseConfig;
    }

    /**
     * Reads the key "<selectedWorld>_nextWorldUnlockThreshold" from the gems sink config. A
     * missing, non-numeric or unloaded value returns nextWorldThresholdDefault.
     */
    public static int getNextWorldUnlockThreshold(){
        try {
            String value=gemsSinkConfig.getString(ViewWorldSelect.selectedWorld+"_"+"nextWorldUnlockThreshold");
           return Integer.parseInt(value);
        } catch (Exception e) {
        }
        return nextWorldThresholdDefault;
    }


    /**
     * Order matters: the tables are recreated before they are filled, and the stage and agent
     * expansions run only after their sections are chosen. If the file read or a missing section
     * throws, every later step is skipped and the level tables stay empty.
     */
    public static void loadConfig(String configIndex) {
        //load single values file
        try {
            //init tables
            initValueTables();

            currentConfigName=configIndex;
            //set default value
            nextWorldThresholdDefault = 20;

            // The file is read even when the container supplies every section. Config name "2"
            // reads "Configs/2values.json".
            valuesConfig = new JSONObject(LoadResources.readFileAsString("Configs/"+configIndex+"values.json"));

            Game.ConfigInfoContainer configInfoContainer = (Game.ConfigInfoContainer) Game.configContainers.get(configIndex);
           // With no container for this name, an empty one makes every section come from the file.
           if(configInfoContainer==null)
               configInfoContainer=new Game.ConfigInfoContainer();

            warehouseConfig = configInfoContainer.warehouse != null ? configInfoContainer.warehouse : valuesConfig.getJSONObject("warehouse");
            generatorConfig = configInfoContainer.generator != null ? configInfoContainer.generator : valuesConfig.getJSONObject("generator");
            stageSequence = configInfoContainer.stageSequence != null ? configInfoContainer.stageSequence : valuesConfig.getJSONArray("stageSequence");
            maxAgentCount = configInfoContainer.maxAgentCount != null ? configInfoContainer.maxAgentCount : valuesConfig.getJSONObject("maxAgentCount");
            powerUpsConfig = configInfoContainer.powerUpsConfig != null ? configInfoContainer.powerUpsConfig : valuesConfig.getJSONObject("powerUpsConfig");
            trucksUnlockConfig = configInfoContainer.trucksUnlockConfig != null ? configInfoContainer.trucksUnlockConfig : valuesConfig.getJSONObject("trucksUnlockConfig");
            luckyWheelRewards = configInfoContainer.luckyWheelRewards != null ? configInfoContainer.luckyWheelRewards : valuesConfig.getJSONObject("luckyWheelRewards");

            buildStageSequence();
            expandMaxAgentCount();

            loadGemsSource();
            loadGemsSink();
            loadPopUpSinkTypes();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initValueTables() {
        gemsSourceValues=new DictionaryKeyValue<>();

        gemsSinkValues=new DictionaryKeyValue<>();

        popUpSinkValues=new DictionaryKeyValue<>();

    }

    /**
     * Copies a two-level JSON object into nested dictionaries of strings. A top-level entry that
     * is not an object, or that has an unreadable inner value, is logged and left out as a whole,
     * because the entry is added only after all its values are read.
     */
    public static void fillValueTable(DictionaryKeyValue<String, DictionaryKeyValue<String, String>> valueTable, JSONObject config){
        Iterator<String> itr=config.keys();
        while (itr.hasNext()){
            String key=itr.next();
            try {
                JSONObject valuesObj=config.getJSONObject(key);
                Iterator<String> subItr=valuesObj.keys();
                DictionaryKeyValue<String,String> values= new DictionaryKeyValue<>();
                while(subItr.hasNext()){
                    String subKey=subItr.next();
                    values.put(subKey,valuesObj.getString(subKey));
                }
                valueTable.put(key, values);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Debug.log("Done");
    }

    public static void loadGemsSource() {
        try {
            // The bundled file is read on every call, even when Game.gemsReward overrides it.
            gemsSourceDefault= new JSONObject(LoadResources.readFileAsString("Configs/gemsSource.json"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // When the server-side Game.gemsReward is present, it takes precedence over the bundled
        // file.
        gemsSourceConfig=Game.gemsReward!=null?Game.gemsReward:gemsSourceDefault;

        fillValueTable(gemsSourceValues, gemsSourceConfig);
    }

    public static void loadGemsSink() {
        try {
            gemsSinkDefault= new JSONObject(LoadResources.readFileAsString("Configs/gemsSink.json"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Game.gemsCost takes precedence over gemsSink.json when present.
        gemsSinkConfig= Game.gemsCost!=null? Game.gemsCost:gemsSinkDefault;

        fillValueTable(gemsSinkValues, gemsSinkConfig);
    }

    public static void loadPopUpSinkTypes() {
        try {
            popUpSinkTypesDefault= new JSONObject(LoadResources.readFileAsString("Configs/popUpSinkTypes.json"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Game.popUpModeTypes takes precedence over popUpSinkTypes.json when present.
        popUpSinkTypesConfig=Game.popUpModeTypes!=null?Game.popUpModeTypes:popUpSinkTypesDefault;

        fillValueTable(popUpSinkValues,popUpSinkTypesConfig);
    }
}
