/*
 * Interprets a panel's scripted behaviour from JSON: a list of conditions that must all hold, and
 * a list of comma-separated commands of the form name:value. Clicks enter through onClick and
 * other events through tryTrigger; both check the conditions, then call execute, which dispatches
 * each command to a Panel method, to analytics, to the confetti generator or to a global flag.
 * Commands suffixed @onWatchAdComplete are wrapped as new condition-free Actions in the panel's
 * deferredActions. Commands suffixed @onAnimComplete are skipped by execute and instead stored by
 * registerAnimCallbacks in the panel's extras, keyed by this Action and by the animation they
 * follow.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.taltavik.IdleGame.DynamicPanels.DynamicConfig.DynamicIAPClient;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action
{
    /**
     * Trigger names passed to execute and tryTrigger; the last two also serve as @-suffixes on
     * commands that must wait for a rewarded ad or an animation.
     */
    static public String triggerType = "trigger";
    static public String startType     = "start";
    static public String idleType = "idle";
    static public String exitType = "exit";
    static public String clickType = "click";
    static public String expireType = "expire";
    static public String onWatchAdCompleteType = "onWatchAdComplete";
    static public String onAnimCompleteType = "onAnimComplete";

    /**
     * Space-free condition strings, each checked by Conditions.checkCondition; an empty array
     * always passes.
     */
    public String[]           conditions;
    /**
     * One row per JSON entry, each row holding that entry's comma-separated commands.
     */
    public String[][] actions;
    /**
     * Set only by the four-argument constructor, which registerAnimCallbacks uses for the
     * callbacks it creates.
     */
    public Action             parent;
    /**
     * When non-null, execute runs against this panel instead of its argument; the JSON constructor
     * leaves it null.
     */
    public Panel              panel;

    /**
     * Requires the keys condition and actions, and throws JSONException when either is missing.
     * The panel argument only receives pending children for asset-backed labels and message
     * queues.
     */
    public Action(Panel panel, JSONObject actionJSON) throws JSONException {
        //condition which must be met before running the actions
        String[] preTemp = (actionJSON.getString("condition").split(";"));
        conditions = new String[preTemp.length];

        for (int i = 0; i < preTemp.length; i++){
            // Spaces are removed, so "coins >= 5; level" yields "coins>=5" and "level".
            preTemp[i] = preTemp[i].replace(" ", "");
            conditions[i] = preTemp[i];
        }

        JSONArray json = actionJSON.getJSONArray("actions");
        this.actions = new String[json.length()][];

        for (int i = 0; i < json.length(); i++){
            String curr = json.getString(i);

            if (curr.contains("showMessage") || curr.contains("attachLabel")){
                curr = curr.replace(" ", " ");
            }
            else{
                // Every other entry loses all spaces before the comma split; ordinary spaces in
                // entries mentioning showMessage or attachLabel are not removed, so their text
                // keeps them.
                curr = curr.replace(" ", "");
            }

            // Commas always separate commands, so a command's value cannot contain a comma.
            this.actions[i] = (curr.split(","));

            for (int j = 0; j < actions[i].length; j++){
                // A command such as attachLabel:x|asset=badge splits on | into attachLabel:x and
                // asset=badge, and the asset name badge comes from that second segment, so the
                // asset key must be the first parameter.
                boolean attachLabel = actions[i][j].contains("attachLabel") && actions[i][j].contains("|asset=");
                boolean showMessageQueue = actions[i][j].contains("showMessageQueue") && actions[i][j].contains("|asset=");

                if (attachLabel || showMessageQueue){
                    String[] pDef = actions[i][j].split("\\|");
                    String assetName = pDef[1].split("=")[1];
                    // The definition comes from DynamicIapPanelManager.assetDefinitions and is
                    // queued on the panel at construction time, before any command runs.
                    JSONObject def = (JSONObject) DynamicIapPanelManager.assetDefinitions.get(assetName);

                    panel.addPendingChild(def);
                }
            }
        }
    }

    /**
     * Returns false at the first failing condition, and true when every one passes or there are
     * none.
     */
    public final boolean conditionsMet(Panel panel){
        boolean toReturn = true;
        for (int i = 0; i < conditions.length; i++){
            if (Conditions.checkCondition(panel, conditions[i])){
                toReturn = true;
            }
            else{
                toReturn = false;
                break;
            }
        }
        return toReturn;
    }

    /**
     * A first condition containing collisionRect must also match the context id through
     * Conditions.collisionRectMatches before the full list is checked; that condition is then
     * passed to checkCondition along with the rest.
     */
    public final boolean checkConditions(Panel panel, String context) {
        boolean toReturn = true;
        if(conditions.length > 0) {
            if(conditions[0].contains("collisionRect")) { //special case
                if(Conditions.collisionRectMatches(conditions[0], context)) {
                    toReturn = conditionsMet(panel);
                }
                else {
                    toReturn =  false;
                }
            }
            else {
                toReturn =  conditionsMet(panel);
            }
        }
        return toReturn;
    }


    /**
     * Runs the commands with the click trigger when the conditions, collision check included,
     * pass, and reports whether it ran.
     */
    public boolean onClick(Panel panel, String contextId) {
        boolean toReturn = false;
        if (checkConditions(panel, contextId)) {
            execute(panel, clickType);
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * Unlike onClick, this skips the collisionRect check. The only trigger refused on an expired
     * panel is the generic trigger type, so start or exit still run.
     */
    public boolean tryTrigger(Panel panel, String trigger){
        boolean toReturn = false;
        boolean conditionsMet = conditionsMet(panel);
        boolean shouldExecute = !(trigger.equals(triggerType) && panel.isExpired());


        if(conditionsMet && shouldExecute){
            execute(panel, trigger);
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * Builds a synthetic action from prepared arrays, as execute does for condition-free ad
     * callbacks.
     */
    public Action(Panel panel, String[] conditions, String[][] actions){
        this.panel = panel;
        this.conditions = conditions;
        this.actions = actions;
    }

    /**
     * Same, but also records the action that produced this one, as used for animation callbacks.
     */
    public Action(Action parent,Panel panel, String[] conditions, String[][] actions){
        this.parent = parent;
        this.panel = panel;
        this.conditions = conditions;
        this.actions = actions;
    }

    public final void execute(Panel panel, String trigger){
        // The bound panel takes precedence over the argument.
        Panel p = this.panel != null ? this.panel : panel;

        for (int i = 0; i < actions.length; i++){
            String[] curr = actions[i];
            for (int j = 0; j < curr.length; j++){
                String currInner = curr[j];
                // Only the text before the first colon and the text between the first and second
                // colons are used, so in showMessage:a:b the value is a.
                String[] actionContents = currInner.split(":");
                String action = actionContents[0];
                String valueToDo = "";

                if (actionContents.length > 1) {

                    valueToDo = actionContents[1];
                }

                // execute on anim complete afterwards

                if (valueToDo.contains("@" + onAnimCompleteType)) {
                    // Checked on the value alone; these commands run later through the callbacks
                    // that registerAnimCallbacks stores.
                    continue;
                }

                // Deferred until the ad has been watched
                if (currInner.contains("@" + onWatchAdCompleteType)) {
                    // For start:bonus@onWatchAdComplete this queues a condition-free action
                    // holding start:bonus on the resolved panel; nothing else runs now.
                    String[][] actionsConverted = new String[1][1];

                    actionsConverted[0] = new String[1];
                    actionsConverted[0][0] = currInner.replace("@" + onWatchAdCompleteType, "");
                    Action callbackAction = new Action(p, new String[0], actionsConverted);

                    p.deferredActions.add(callbackAction);
                }

                else if (action.contains("#")) {
                    // Any command name containing # goes to applyOperation, which receives only
                    // the part before the first colon.
                    p.applyOperation(action);
                }

                else{
                    // Unknown command names match no case and are ignored.
                    switch(action){
                        case "animLooped":
                            p.playAnimation(valueToDo);
                            break;

                        case "iap":
                            p.cancelPurchase(valueToDo);
                            break;

                        case "anim":
                            p.runAction(this,valueToDo,trigger);
                            break;

                        case "stop":
                            p.deactivate(valueToDo);
                            break;

                        case "shift":
                            p.shiftSiblings(valueToDo);
                            break;

                        case "start":
                            p.activate(valueToDo);
                            break;

                        case "fulfill":
                            p.sendPurchaseParams(valueToDo);
                            break;

                        case "fulfillRemote":
                            p.loadRemoteAssets(valueToDo);
                            break;

                        case "showMessage":
                            p.showNotice(valueToDo);
                            break;

                        case "finish":
                            p.refreshPanels(valueToDo);
                            break;

                        case "updateAll":
                            p.shiftSiblings(valueToDo);
                            break;

                        case "iapConsumable":
                            p.purchase(valueToDo);
                            break;

                        case "pullPack":
                            p.setPanelValues(valueToDo);
                            break;

                        case "watchAd":
                            p.showRewardAd();
                            break;

                        case "saveStorage":
                            p.storeValue(valueToDo);
                            break;

                        case "logEvent":
                            //eventName|1=A|2=B etc
                            try {
                                // Each |-separated pair is split on =. A value containing $ loses
                                // it and is resolved through the panel, with str_ stripped and an
                                // optional -suffix used as fallback, so item=$str_pack-none
                                // resolves pack with default none. Values without $ are sent
                                // literally.
                                DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();

                                String[] keys = valueToDo.split("\\|");
                                for (int k = 0; k < keys.length; k++) {
                                    String[] keyValue = keys[k].split("=");
                                    String paramName = keyValue[0];
                                    String paramValue = keyValue[1];

                                    if (paramValue.contains("$")) {
                                        paramValue = paramValue.replace("$", "");

                                        String defaultValue = "NA";
                                        if (paramValue.contains("str_")) {
                                            paramValue = paramValue.replace("str_", "");
                                            if (paramValue.contains("-")) {
                                                String[] temp = paramValue.split("-");
                                                paramValue = temp[0];
                                                defaultValue = temp[1];
                                            }
                                        }
                                        paramValue = p.resolveValue(paramValue, defaultValue);
                                    }

                                    params.put(paramName, paramValue);

                                }

                                // The eventName pair becomes the event name and is dropped from
                                // the payload; without it nothing is logged.
                                String eventName = params.get("eventName");
                                params.remove("eventName");

                                if (eventName != null) {
                                    // The payload is copied into the other DictionaryKeyValue type
                                    // that AnalyticsManager.logEvent takes.
                                    com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, String> eventPayload = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
                                    Object[] arr = params.keys();
                                    for (int a = 0; a < arr.length; a++) {
                                        eventPayload.put((String) arr[a], params.get((String)arr[a]));
                                    }
                                    AnalyticsManager.logEvent(eventName, eventPayload, false);
                                }

                            } catch (Exception e) {
                                // A malformed pair, such as one without =, throws and abandons the
                                // whole event.
                                e.printStackTrace();
                            }
                            break;

                        /*
                        Parameters
                            message
                                    default is "Message missing"
                            time
                                    default is 2800
                            x
                            y
                                    a value of posX / posY is replaced by the panel's position
                            speedY
                            scale
                                    default is 1
                            lerpDist
                         */
                        case "showMessageQueue":
                            try {
                                DictionaryKeyValue<String,String> params = new DictionaryKeyValue<>();

                                // Pairs here split on -, not =, and x-posX takes the panel's x
                                // position. A doubled hyphen writes a negative number: speedY--3
                                // splits into speedY, an empty string and 3, and becomes -3.
                                String[] keys = valueToDo.split("\\|");
                                for(int k = 0; k < keys.length; k++) {
                                    String[] keyValue = keys[k].split("-");
                                    if(keyValue[1].equals("posX")){
                                        keyValue[1] = p.getPositionX() + "";
                                    }
                                    else if(keyValue[1].equals("posY")){
                                        keyValue[1] = p.getPositionY() + "";
                                    }

                                    // A third segment of posX or posY produces text such as
                                    // posX-20 for x-20-posX, which is passed on to spawnAt as is.
                                    if(keyValue.length>2){
                                        if(keyValue[2].equals("posX") || keyValue[2].equals("posY")){
                                            keyValue[1] = keyValue[2]+"-"+keyValue[1];  //replace some value by others
                                        }
                                        else{
                                            keyValue[1] = "-" +keyValue[2];   //minus current value
                                        }
                                    }
                                    params.put(keyValue[0],keyValue[1]);
                                }

                                String showMessage = params.getOrDefault("message", "Message missing");
                                int time = Integer.parseInt(params.getOrDefault("time", "2800"));

                                String posX = params.get("x");
                                String posY = params.get("y");
                                // speedY and lerpDist have no defaults, so leaving either out
                                // makes parsing throw, and the catch below skips the message.
                                float speedY = Float.parseFloat(params.get("speedY"));

                                float scale = Float.parseFloat(params.getOrDefault("scale", "1"));
                                int lerpDist = Integer.parseInt(params.get("lerpDist"));
                                p.spawnAt(showMessage,time,posX,posY,speedY,scale,lerpDist);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        /*
                        Parameters
                            topLeftCount
                            topRightCount
                            bottomLeftCount
                            bottomRightCount
                                    default is 5
                            scale
                                    default is 1
                         */
                        case "playConfetti":
                            try {
                                DictionaryKeyValue<String,String> params = new DictionaryKeyValue<>();

                                // Uses the same -separated pairs as above; each count defaults to
                                // 5 and the scale to 1, and the generator is configured before
                                // start is called.
                                String[] keys = valueToDo.split("\\|");
                                for(int k = 0; k < keys.length; k++) {
                                    String[] keyValue = keys[k].split("-");
                                    params.put(keyValue[0],keyValue[1]);
                                }

                                int topLeftCount = Integer.parseInt(params.getOrDefault("topLeftCount", "5"));
                                int topRightCount = Integer.parseInt(params.getOrDefault("topRightCount", "5"));
                                int bottomLeftCount = Integer.parseInt(params.getOrDefault("bottomLeftCount", "5"));
                                int bottomRightCount = Integer.parseInt(params.getOrDefault("bottomRightCount", "5"));
                                float scale = Float.parseFloat(params.getOrDefault("scale", "1"));

                                BurstingConfettiGeneratorTimeBased.getInstance().configure(topLeftCount, topRightCount, bottomLeftCount, bottomRightCount, scale);
                                BurstingConfettiGeneratorTimeBased.getInstance().start(true, 3.0F);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case "dismissShopScreen":
                            try {
                                // Does nothing when no view is current; any exception only prints
                                // a fixed message.
                                if (GameManager.currentView != null) {
                                    BurstingConfettiGeneratorTimeBased.getInstance().start(false, 3.0F);
                                    Game.playClickSound();
                                    GameManager.currentView.dismiss();
                                }
                            }
                            catch (Exception e) {
                                System.out.println("Error While dismissing screen");
                            }
                            break;

                        case "attachLabel":
                            p.addLabel(valueToDo);
                            break;

                        case "showPromo":
                            // DynamicIAPClient.enabled becomes the opposite of the parsed value.
                            // Boolean.parseBoolean reads only true, in any letter case, as true,
                            // so showPromo:true clears the flag and any other value sets it.
                            Boolean state = Boolean.parseBoolean(valueToDo);
                            DynamicIAPClient.enabled = state == false;
                            break;
                    }
                }

            }
        }
    }

    public void registerAnimCallbacks(Panel panel) {
        String lastAnimSeen = null;
        Panel pointedPanel = panel;
        for (int i = 0; i < actions.length; i++) {
            String[] curr = actions[i];
            for (int j = 0; j < curr.length; j++) {
                String currInner = curr[j];

                if (currInner.contains("@" + onAnimCompleteType)) {
                    String[][] actionsConverted = new String[1][1];

                    actionsConverted[0] = new String[1];
                    actionsConverted[0][0] = currInner.replace("@" + onAnimCompleteType, "");
                    // With no earlier anim command, a platform message is shown and registration
                    // still proceeds with a null name.
                    if (lastAnimSeen == null) PlatformService.showMessage("Anim not set", "Anim not set for callback");

                    // Lazily creates this Action's map on the target panel; an existing callback
                    // list is appended to.
                    if (pointedPanel.extras.get(this) == null) {
                        pointedPanel.extras.put(this, new DictionaryKeyValue<>());
                    }

                    ArrayList callbacks = (ArrayList) ((DictionaryKeyValue) pointedPanel.extras.get(this)).get(PlatformService.stringToId(lastAnimSeen));
                    if (callbacks == null) {
                        callbacks = new ArrayList();
                    }

                    // Each callback is bound to the calling panel rather than the animation's
                    // panel, and it records this Action as its parent.
                    Action callbackAction = new Action(this, panel, new String[0], actionsConverted);
                    callbacks.add(callbackAction);
                    ((DictionaryKeyValue) pointedPanel.extras.get(this)).put(PlatformService.stringToId(lastAnimSeen), callbacks);

                }

                // This runs after the callback check, so an anim command that itself ends in
                // @onAnimComplete is chained to the previous animation and then becomes the one
                // that later callbacks follow.
                if (currInner.contains("anim") && !currInner.contains("animLooped")) {
                    currInner = currInner.replace("@" + onAnimCompleteType, "");

                    if (!currInner.contains("@")) {
                        pointedPanel = panel;
                        // anim:intro targets the calling panel with animation intro.
                        lastAnimSeen = currInner.split(":")[1];
                    } else {
                        // anim:shop@open targets the panel with id shop from
                        // DynamicIapPanelManager.panelsById, with animation open.
                        String[] temp = currInner.split(":");

                        String[] temp2 = temp[1].split("@");

                        String panelTo = temp2[0];

                        lastAnimSeen = temp2[1];

                        pointedPanel = (Panel) DynamicIapPanelManager.panelsById.get(panelTo);
                    }

                }
            }
        }
    }
}
