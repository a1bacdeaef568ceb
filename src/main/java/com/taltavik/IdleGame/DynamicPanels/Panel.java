/*
 * Builds a tree of on-screen offer panels from JSON definitions. Each panel is driven by arrays of
 * Action objects for trigger, enter, idle, click, buy, update and expire events. The constructor
 * parses position, actions, nested children and expiry settings. loadChildren and loadAsset later
 * attach a Spine skeleton or a bitmap through onAssetLoaded, and the root reports readiness to
 * DynamicIapPanelManager once every descendant is loaded. After activation, update runs each frame
 * to handle finished purchases, expiry, slides and ad rewards, and draw renders the panel, its
 * labels and its children. Actions call back into the public String-parameter methods to change
 * state, and globalVariables and shiftSpeed are static and shared by all panels.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Panel implements AnimationEventListener, IAPListener {
    /**
     * Fraction of a slide added to moveProgress per update. It is shared by every panel and
     * changed by shiftSiblings.
     */
    public static float shiftSpeed = 0.05f;
    /**
     * Variables read by resolveValue and written by applyOperation. The map is static, so all
     * panels share one, and it is replaced with a new empty map each time a Panel is constructed.
     */
    public static DictionaryKeyValue globalVariables;
    public String panelId;
    public Asset asset;
    public SpineSkeleton skeleton;
    public GUIObject guiObject;
    /**
     * Interpolated skeleton position during a slide. Children read it through getPositionX/Y while
     * this panel's moveProgress is below 1.
     */
    public float animatedX, animatedY;
    public PanelPositionInfo panelPositionInfo;
    public CollisionSpine collision;
    /**
     * Action to continue from when a started animation completes. runAction sets it to the action
     * itself, or to its parent for onAnimComplete triggers.
     */
    public Action pendingAction;
    public String pendingAnimation;
    /**
     * Extra asset JSON objects queued by addPendingChild. loadChildren loads them before the
     * panel's own asset.
     */
    public ArrayList pendingChildJson=new ArrayList();
    /**
     * Raised when a rewarded ad pays out. The next update consumes it to fire deferred actions and
     * the buy chain.
     */
    public boolean enterPending;
    /**
     * onPurchase raises purchaseCompleted, and update handles it once. purchasing marks a purchase
     * this panel started, and only then is the purchase consumed.
     */
    public boolean purchaseCompleted, purchasing;
    public String purchasedProductId;

    /**
     * True when no asset definition exists. isLoaded then counts the panel as loaded without an
     * asset.
     */
    public boolean assetUnavailable;
    /**
     * Text labels keyed by the skeleton Bone they follow. addLabel fills it, update refreshes the
     * text and draw renders each label.
     */
    public DictionaryKeyValue labels=new DictionaryKeyValue();
    public String assetId;
    /**
     * Absolute deadline in epoch millis, taken from "expireTime". -1 means there is no fixed
     * deadline.
     */
    public long expireTimeMillis=-1;
    /**
     * The panel expires once ExtensionManager.launchCount exceeds this value. -1 disables the
     * check.
     */
    public int maxLaunchCount=-1;
    /**
     * Parts of a relative lifetime measured from startTimeMillis. All three stay -1 when
     * "expireDays" is absent, which disables that expiry test.
     */
    public int expireDays = -1;
    public int expireHours = -1;
    public int expireMinutes = -1;
    /**
     * First-activation time, read from and saved to Storage under "startTime_"+panelId. It stays
     * -1 until startPanel records it.
     */
    public long startTimeMillis = -1;
    public DictionaryKeyValue extras;
    public ArrayList deferredActions;
    /**
     * Where the current slide started. update lerps from here to the current target position.
     */
    public Point startPosition;
    /**
     * Slide progress from 0 to 1. While it is below 1 a shift is animating and handleTouch ignores
     * input.
     */
    public float moveProgress=1f;
    /**
     * deactivate sets this on a child. The parent then drops the child from children during its
     * next update.
     */
    public boolean removeRequested;

    public Action[] triggerActions;
    public Action[] enterActions;
    public Action[] idleActions;
    public Action[] clickActions;
    public Action[] buyActions;
    public Action[] updateActions;
    public Action[] expireActions;

    public ArrayList<Panel> children;
    public Panel parent;
    /**
     * Maps a screen name to a position. "default" always holds the position parsed from
     * "position", and selectPositionInfo chooses among the entries.
     */
    public DictionaryKeyValue spotPositions;

    /**
     * "id" and "asset" are required, since getString throws JSONException without them; every
     * other key is optional. Children are constructed recursively, so building the root builds the
     * whole tree.
     */
    public Panel(JSONObject json) throws JSONException {
        shiftSpeed = 0.05f;
        panelId = json.getString("id");
        assetId = json.getString("asset");
        panelPositionInfo = new PanelPositionInfo();
        if (json.has("position")) {
            String positionString = json.getString("position");
            parsePosition(positionString, panelPositionInfo);
        }
        extras=new DictionaryKeyValue();
        deferredActions=new ArrayList();
        triggerActions=parseActions(json,"triggerActions");
        enterActions=parseActions(json,"enterActions");
        idleActions=parseActions(json,"idleActions");
        clickActions=parseActions(json,"clickActions");
        buyActions=parseActions(json,"buyActions");
        updateActions=parseActions(json,"updateActions");
        expireActions=parseActions(json,"expireActions");
        children = new ArrayList();
        if (json.has("children")) {
            JSONArray childArray = json.getJSONArray("children");
            for (int i = 0; i < childArray.length(); i++) {
                Panel child = new Panel(childArray.getJSONObject(i));
                children.add(child);
                // The parent link is set only after the child's constructor returns, so nothing in
                // a child's constructor can use parent.
                child.setParent(this);
            }
        }
        if (json.has("expireTime")) {
            // expireTime and maximum_launch_count are read as strings and then parsed, so they
            // must be numeric text in the JSON.
            expireTimeMillis= Long.parseLong(json.getString("expireTime"));
        }
        if (json.has("maximum_launch_count")) {
            maxLaunchCount= Integer.parseInt(json.getString("maximum_launch_count"));
        }
        if (json.has("expireDays")) {

            // The start time is read from storage so the relative lifetime keeps counting across
            // launches. The "-1" default means the panel has not been started yet.
            startTimeMillis = Long.parseLong(Storage.getString("startTime_"+panelId,"-1"));
            DictionaryKeyValue<String, String> dr = new DictionaryKeyValue<>();
            String expireString = json.getString("expireDays");

            // The format is pipe-separated key=value pairs. For example, "days=2|hours=5" gives
            // expireDays 2, expireHours 5 and expireMinutes 0. A pair without "=" throws
            // ArrayIndexOutOfBoundsException.
            String[] params = expireString.split("\\|");
            for (int i = 0; i < params.length; i++) {
                String[] parts2 = params[i].split("=");


                dr.put(parts2[0], parts2[1]);

            }
            // Missing keys default to 0. So once "expireDays" is present, all three fields are set
            // and the days-based test in isExpired is active.
            expireDays = Integer.parseInt(dr.getOrDefault("days","0"));
            expireHours = Integer.parseInt(dr.getOrDefault("hours","0"));
            expireMinutes = Integer.parseInt(dr.getOrDefault("mins","0"));
        }

        // Initialize dictionary
        globalVariables = new DictionaryKeyValue<>();

        spotPositions=new DictionaryKeyValue();
        spotPositions.put("default",panelPositionInfo);
        // Each entry is parsed like "position", either "x,y" or a bone name. An entry whose key is
        // "default" replaces the default position.
        if(json.has("spotPositions")){
            JSONObject spotPositionsJSON = json.getJSONObject("spotPositions");
            Iterator it = spotPositionsJSON.keys();
            while (it.hasNext()) {
                String key = (String) it.next();

                PanelPositionInfo spotInfo=new PanelPositionInfo();
                parsePosition(spotPositionsJSON.getString(key),spotInfo);
                spotPositions.put(key,spotInfo);
            }
        }
        Debug.log("Panel Init done.. "+panelId);


    }
    /**
     * Static helper used from the ad callback. It returns the value that was assigned.
     */
    public static boolean setEnterPending(Panel p,boolean set){
        return p.enterPending = set;
    }
    public void onActivated() {}
    /**
     * The skeleton is rendered at the position set in update, and then its collision shapes are
     * painted. Bitmap panels are repositioned on every draw from getPositionX/Y. Children draw
     * after their parent, so they appear on top of it.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (skeleton != null) {

            SpineSkeleton.renderAtOrigin(polygonSpriteBatch, skeleton.skeleton);

            // onAssetLoaded creates collision together with skeleton, so it is non-null whenever
            // skeleton is.
            collision.paint(polygonSpriteBatch, Point.ZERO);
        }
        if (guiObject != null) {

            guiObject.setPosition(getPositionX(), getPositionY());
            guiObject.draw(polygonSpriteBatch);
        }
        Object[] keys=labels.keys();
        for (int i=0;i<keys.length;i++) {
            Bone bone=(Bone)keys[i];
            Label label= (Label) labels.get(bone);

            label.draw(polygonSpriteBatch);
        }
        for (int i = 0; i < children.size(); i++) {
            Panel child = (Panel)children.get(i);

            child.draw(polygonSpriteBatch);
        }

    }

    /**
     * Text with a comma sets a fixed offset: "10,-5" gives Point(10,-5), and only the first two
     * parts are read. Any other text is a bone name with an optional "bone:" prefix removed, so
     * "bone:3" gives anchorName "3".
     */
    public final void parsePosition(String positionString, PanelPositionInfo info) {
        if (positionString.contains(",")) {
            String[] parts = positionString.split(",");
            float x = Float.parseFloat(parts[0]);
            float y = Float.parseFloat(parts[1]);
            info.position= new Point(x, y);
        } else {
            String bone=positionString.replace("bone:","");
            info.anchorName = bone;
        }
    }

    /**
     * Moves the panel one numbered anchor down: "3" becomes "2", while "1" stays "1". The start
     * position is captured before the bone is rebound, so update can lerp from the old spot to the
     * new bone. A non-numeric anchor throws at the parse and is caught before anything changes.
     */
    public final void startShift() {
        try {
            int intValue = Integer.parseInt(panelPositionInfo.anchorName);
            if (intValue > 1)
                intValue--;
            panelPositionInfo.anchorName = "" + intValue;
            startPosition = new Point(getPositionX(), getPositionY());
            panelPositionInfo.bone = parent.skeleton.skeleton.findBone(panelPositionInfo.anchorName);
            moveProgress = 0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * param is either an animation name or "panelId@animation", which drives another panel. For
     * start triggers the name is stored in pendingAnimation, which triggerEnter and triggerIdle
     * use to tell that an enter animation is running.
     */
    public void runAction(Action action, String param, String trigger) {
        if(param.contains("@")){
            String[] params=param.split("@");
            String panelId=params[0];
            String animation=params[1];
            Panel panel=(Panel)DynamicIapPanelManager.panelsById.get(panelId);
            if(panel!=null){
                // For onAnimComplete triggers the parent action becomes pending, so when the
                // animation completes, flow continues one level above the action that just
                // finished.
                if(!trigger.equals(Action.onAnimCompleteType)) {
                    panel.pendingAction = action;
                }else{
                    panel.pendingAction =action.parent;
                }
                panel.skeleton.setAnimationByNameLooped(animation,trigger.equals(Action.idleType));
                if (trigger.equals(Action.startType)) {
                    skeleton.update();
                    panel.pendingAnimation = animation;
                }

            }
        }else {

            if(!trigger.equals(Action.onAnimCompleteType)) {
                pendingAction = action;
            }else{
                pendingAction =action.parent;
            }

            // On this panel the animation loops for both idle and trigger events.
            skeleton.setAnimationByNameLooped(param,trigger.equals(Action.idleType)|| trigger.equals(Action.triggerType));
            if (trigger.equals(Action.startType)) {
            skeleton.update();
            this.pendingAnimation = param;}
        }
    }

    /**
     * An empty param completes at once through onPurchase with no purchase object, so free offers
     * follow the same update path as paid ones. Otherwise the store result arrives asynchronously
     * at onPurchase.
     */
    public void purchase(String param) {
        purchasing=true;
        if(param.equals(""))
        onPurchase("",null);
        else
        IAPManager.purchaseItemAsync(param, "", this);
    }

    public void refreshPanels(String param) {
        DynamicIapPanelManager.reset();

    }

    /**
     * param has the form "key|value;key|value". A malformed entry is logged and skipped, and the
     * remaining entries are still granted.
     */
    public void sendPurchaseParams(String param) {
        String[] paramSet=param.split(";");
        DictionaryKeyValue paramDictionary=new DictionaryKeyValue();
        for (int i = 0; i < paramSet.length; i++) {
            try {
                String[] parts2 = paramSet[i].split("\\|");

                    paramDictionary.put(parts2[0], parts2[1]);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        IAPManager.grantDynamicIapRewards(paramDictionary);

    }

    /**
     * For each ";"-separated entry, the text before the first "|" is passed to the manager as an
     * asset id.
     */
    public void loadRemoteAssets(String param) {
        String[] paramSet=param.split(";");
        for (int i = 0; i < paramSet.length; i++) {
            String[] parts1=paramSet[i].split("\\|");
            DynamicIapPanelManager.loadRemoteAsset(parts1[0]);
        }

    }

    public void cancelPurchase(String param) {
        purchasing=false;
        if(param.equals(""))
            onPurchase("",null);
        else
            IAPManager.purchaseItemAsync(param, "", this);
    }

    /**
     * Loops the animation on this panel, or on another panel when param is "panelId@animation". An
     * unknown panelId does nothing.
     */
    public void playAnimation(String param) {
       if( param.contains("@")) {
           String[] params=param.split("@");
           String panel=params[0];
           String animation=params[1];
           Panel targetPanel=(Panel)DynamicIapPanelManager.panelsById.get(panel);
           if(targetPanel!=null){
               targetPanel.skeleton.setAnimationByNameLooped(animation,true);
           }
       }else {

           skeleton.setAnimationByNameLooped(param, true);
       }
    }

    /**
     * Parses "key=value|key=value" and ignores entries with no value. The resulting map is handed
     * to the manager's saveDynamicConfig.
     */
    public void setPanelValues(String param) {
        DictionaryKeyValue paramDictionary=new DictionaryKeyValue();
        String[] paramSet=param.split("\\|");
        for (int i = 0; i < paramSet.length; i++) {
            String[] parts2 = paramSet[i].split("=");
            if(parts2.length>1)
                paramDictionary.put(parts2[0],parts2[1]);
        }
        DynamicIapPanelManager.saveDynamicConfig(paramDictionary);
    }
    /**
     * A non-empty param sets the shared shiftSpeed; an empty one restores 0.05, which is 20
     * updates per slide. Every root child after the one flagged removeRequested then slides to its
     * previous anchor. When no child is flagged, indexOfRemoved returns 0, so shifting starts at
     * index 1.
     */
    public void shiftSiblings(String param) {
        if (param.equals("")) {
            shiftSpeed=0.05f;
        }else{
            shiftSpeed=Float.parseFloat(param);
        }
        if (parent != null) {
            Panel root=getRoot();
            for (int i = root.indexOfRemoved() + 1; i < root.children.size(); i++) {
                Panel sibling = (Panel) root.children.get(i);
                sibling.startShift();
            }
        } else {
            String message = "Parent is null, and trying to shift";
            PlatformService.showMessage("Error", message);
        }
    }
    public void storeValue(String param) {
        String[] paramSet=param.split(";");
        String key=paramSet[0];
        String value=paramSet[1];
        if(value.contains("@")){
            value=resolveValue(value.replace("@",""),"0");
        }
        if(value.equals("null"))
            Storage.removeKey(key);
        else
            Storage.putString(key, value);
    }
    /**
     * Only the rewarded callback acts: it sets enterPending, and the next update turns that into
     * deferred actions and the buy chain. The failed and closed callbacks do nothing.
     */
    public void showRewardAd() {
        Game.showRewardedAd("DynamicIAPPanelReward", new AdEventListener() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onAdRewarded() {
                setEnterPending(Panel.this,true);
            }

            @Override
            public void onAdClosed() {

            }
        },"DynamicIAPPanelReward");

    }
    /**
     * Children see the touch first, and the first child that consumes it wins. On a skeleton, a
     * hit on a named collision region always consumes the touch. A miss is passed to handleClick
     * as "null" and is consumed only if a click action accepts it.
     */
    public boolean handleTouch(float x, float y) {
        if (moveProgress < 1)
            return false;
        for (int i = 0; i < children.size(); i++) {
            if (((Panel) children.get(i)).handleTouch(x, y))
                return true;
        }
        if (collision != null) {
            String bone = collision.getCollisionName(x, y);

            boolean result=handleClick(bone.equals("")?"null":bone);
            if( bone.equals(""))
            return result;
            else
            return true;
        } else if (guiObject != null) {
            boolean result= guiObject.containsPoint((int)x, (int)y);
            if(result) handleClick("");
            return result;
        }
        return false;
    }

    /**
     * Handles "key+=n", "key-=n" and "key=value" on globalVariables, after removing every "#". For
     * example, with count at "3", "count+=2" stores "5", and an unset key starts from "0". All
     * values are stored as strings.
     */
    public void applyOperation(String param) {
        param=param.replace("#","");
        // "+=" and "-=" are tested before "=", because both forms also contain "=" and would
        // otherwise be taken as plain assignments.
        if (param.contains("+=")) {
            String[] parts = param.split("\\+=");
            String key = parts[0];
            int incrementValue = Integer.parseInt(parts[1]);
            int currentValue = Integer.parseInt(resolveValue(key,"0"));
            int newValue = currentValue + incrementValue;
            globalVariables.put(key, newValue + "");
        } else if (param.contains("-=")) {
            String[] parts = param.split("-=");
            String key = parts[0];
            int decrementValue = Integer.parseInt(parts[1]);
            int currentValue = Integer.parseInt(resolveValue(key,"0"));
            int newValue = currentValue - decrementValue;
            globalVariables.put(key, newValue + "");
        } else if (param.contains("=")){
            String[] parts2 = param.split("=");
                String key = parts2[0];
                String value=parts2[1];
                // "@str_key" reads the value from storage, and "random" takes resolveValue's
                // random number, before the value is assigned.
                if(value.contains("@str_")||value.equals("random")){
                    value=resolveValue(value.replace("@str_",""),"0");
                }
                globalVariables.put(key, value + "");
        }
        Debug.log("");
    }

    /**
     * Registers animation callbacks for the actions of every event type.
     */
    public void runAllActions() {
        runActions(triggerActions);
        runActions(enterActions);
        runActions(idleActions);
        runActions(buyActions);
        runActions(clickActions);
        runActions(updateActions);
        runActions(expireActions);
    }

    /**
     * Null arrays, which come from event keys missing in the JSON, are skipped.
     */
    public final void runActions(Action[] actions) {
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                Action act = actions[i];
                act.registerAnimCallbacks(this);
            }
        }
    }

    public final void setParent(Panel parent) {
        this.parent = parent;
    }
    public void onActivate(){}
    /**
     * Makes this panel's root the manager's current panel before showing the message.
     */
    public void showNotice(String message) {
        DynamicIapPanelManager.setCurrentPanel(getRoot());
        PlatformService.showMessage("Notice",message);
    }

    /**
     * x and y are offsets from the panel's position, such as "+20" or "-15", and only the number
     * after the sign is used. For example, x="-15" on a panel at 100 spawns the text at 85. A null
     * or unsigned string leaves the panel's own coordinate.
     */
    public void spawnAt(String title, int count, String x, String y,float xVelocity,float gravity,int type) {
        float xVal = getPositionX();
        float yVal = getPositionY();
        if(x != null) {
            if (x.contains("-")) {
                int val = Integer.parseInt(x.split("-")[1]);
                xVal -= val;

            } else if (x.contains("+")) {
                int val = Integer.parseInt(x.split("\\+")[1]);
                xVal += val;
            }
        }
        if (y!= null) {
            if (y.contains("-")) {
                int val = Integer.parseInt(y.split("-")[1]);
                yVal -= val;

            } else if (y.contains("+")) {
                int val = Integer.parseInt(y.split("\\+")[1]);
                yVal += val;
            }
        }
        DynamicIapPanelManager.showFloatingText(title, count, xVal, yVal,xVelocity,gravity,type);
    }

    /**
     * An empty param activates this panel: it records the start and registers the panel, fires
     * enter actions, runs one update and then calls onActivate. A non-empty param, optionally
     * "panelId@...", activates the named panel instead, and that id must exist.
     */
    public void activate(String param) {
        if(param.contains("@")){
            String panelId=param.split("@")[0];
            Panel childPanel=(Panel)DynamicIapPanelManager.panelsById.get(panelId);
            childPanel.activate("");
        }else if (!param.equals("")) {
            Panel childPanel = (Panel) DynamicIapPanelManager.panelsById.get(param);
            childPanel.activate("");
        }else {
            startPanel();
            triggerEnter();
            update();
            onActivate();
        }

    }

    /**
     * Mirrors activate. For this panel it unregisters from the manager, flags a non-root panel so
     * its parent drops it on the next update, and clears the root as the manager's current panel.
     */
    public void deactivate(String param) {
        if(param.contains("@")){
            String panelId=param.split("@")[0];
            Panel childPanel=(Panel)DynamicIapPanelManager.panelsById.get(panelId);
            childPanel.deactivate("");
        }else if (!param.equals("")) {
            Panel childPanel = (Panel) DynamicIapPanelManager.panelsById.get(param);
            childPanel.deactivate("");
        }else {
            removePanel();
            if(parent!=null)
                removeRequested = true;
            DynamicIapPanelManager.clearCurrentPanel(getRoot());
        }
        }

    /**
     * Called once per frame. A completed purchase is handled on its own in that frame, and so is
     * expiry, so nothing else runs for an expired panel.
     */
    public void update() {
        if(purchaseCompleted){
            purchaseCompleted=false;
            if(purchasedProductId!=null){
                // A purchased product id is remembered as "Dynamic_<id>" = "true". Empty ids from
                // free purchases are not stored, but the buy chain still runs.
                if(!purchasedProductId.equals(""))
                Storage.putString("Dynamic_"+purchasedProductId,"true");

                triggerBuy();
                notifyReady();
        }
            purchasedProductId=null;
            return;
        }
        // Expiry deactivates the panel first and then runs expire actions, which triggerExpire
        // runs at most once per panel.
        if(isExpired()){
            deactivate("");
            triggerExpire();
            return;
        }

        if (skeleton != null) {
            // The "asset_parent" panel is always centred on screen and never slides.
            if(assetId.equals("asset_parent")){
                skeleton.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
            }else if (moveProgress < 1) {
                animatedX = Utility.lerp(startPosition.x, getPositionX(), moveProgress);
                animatedY = Utility.lerp(startPosition.y, getPositionY(), moveProgress);
                skeleton.skeleton.setPosition(animatedX, animatedY);
                moveProgress += shiftSpeed;
            } else {
                moveProgress = 1f;
                skeleton.skeleton.setPosition(getPositionX(), getPositionY());
            }
            // The root bone's scale is the anchor bone's X scale (1 when there is no anchor)
            // multiplied by the asset's scale. Panels pinned to scaled bones therefore scale with
            // them.
            skeleton.skeleton.getRootBone().setScale((panelPositionInfo.bone!=null?panelPositionInfo.bone.getScaleX():1f)*asset.scale);
            skeleton.update();
            collision.update();
        } else if (guiObject != null) {
            guiObject.setHighlightScale(asset.scale);
            guiObject.update();
        }
        // A rewarded ad has paid out. The first deferred action that accepts onWatchAdComplete
        // fires, the queue is cleared, and then buy actions and the ready notification run just as
        // for a purchase.
        if (enterPending) {
            enterPending=false;
            for (int i = 0; i < deferredActions.size(); i++) {
                if(((Action)deferredActions.get(i)).tryTrigger(this, Action.onWatchAdCompleteType)) {
                    break;
                }
            }
            deferredActions.clear();
            triggerBuy();
            notifyReady();
        }
        Object[] keys=labels.keys();
        for (int i=0;i<keys.length;i++) {
            Bone bone=(Bone)keys[i];
            Label label= (Label) labels.get(bone);

            label.updateText();
        }
        // Children flagged removeRequested are removed here, with their own children cleared. The
        // i-- keeps the loop from skipping the child that moves into the freed slot.
        for (int i = 0; i < children.size(); i++) {
            if(((Panel)children.get(i)).removeRequested){
                ((Panel) children.get(i)).children.clear();
                children.removeAt(i);
                i--;
            }else
            ((Panel) children.get(i)).update();
        }
    }




    /**
     * Reached from IAPManager, or directly from purchase. It consumes only purchases this panel
     * started; everything else is left for the next update to handle.
     */
    @Override
    public void onPurchase(String productID, IAPPurchase purchase) {
        if(purchase!=null&&purchasing) {
            purchasing=false;
            IAP.consume(purchase);
        }
        purchaseCompleted=true;
        purchasedProductId=productID;
    }

    /**
     * loadChildren loads the queued JSON before the panel's own asset.
     */
    public void addPendingChild(JSONObject json) {
        pendingChildJson.add(json);
    }

    /**
     * Goes through isLoaded, so every descendant must be loaded. Returns true when there are no
     * children.
     */
    public final boolean areChildrenLoaded() {
        for (int i = 0; i < children.size(); i++) {
            if(!((Panel)children.get(i)).isLoaded())
                return false;
        }
        return true;
    }

    /**
     * param is "bone=text|key=value...", or "panelId@..." to add the label on another panel. The
     * first pair names the bone and the text. Optional keys are asset (a font asset from
     * valueMap), width (default 200), verticalLineSpacing (default 10) and scale (default 1).
     * There is one label per bone, so a repeat replaces the earlier label.
     */
    public void addLabel(String param) {
        if(param.contains("@")){
            String[] params=param.split("@");
            String panelId=params[0];
            String param1=params[1];
            Panel panel=(Panel)DynamicIapPanelManager.panelsById.get(panelId);
            if(panel!=null){
                panel.addLabel(param1);
            }
            return;
        }
        String[] paramSet=param.split("\\|");
        DictionaryKeyValue<String,String> dr=new DictionaryKeyValue<>();
        GameFont gameFont=null;
        String param1=paramSet[0];
        for (int i = 0; i < paramSet.length; i++) {
            String [] parts2=paramSet[i].split("=");
            dr.put(parts2[0],parts2[1]);
        }
        if(dr.containsKey("asset")){
            String assetId=dr.get("asset");
            Asset asset = (Asset)DynamicIapPanelManager.valueMap.get(assetId);
            gameFont=asset.font;
        }
        String key=param1.split("=")[0];
        String text=param1.split("=")[1];
        int width=Integer.parseInt(dr.getOrDefault("width","200"));
        int verticalLineSpacing=Integer.parseInt(dr.getOrDefault("verticalLineSpacing","10"));
        float scale=Float.parseFloat(dr.getOrDefault("scale","1f"));
        Bone bone=skeleton.skeleton.findBone(key);
        Label label=new Label(gameFont,this,text,bone,width,verticalLineSpacing,scale);

        labels.put(bone,label);



    }
    /**
     * Picks the position stored for the current screen name and falls back to "default". With no
     * current view, the previous choice is kept.
     */
    public final void selectPositionInfo() {
        if(GameManager.currentView!=null) {
            String position=Conditions.screenName(GameManager.currentView.getPriority());
            PanelPositionInfo positionInfo = (PanelPositionInfo) spotPositions.get(position);
            if (positionInfo != null)
                panelPositionInfo = positionInfo;
            else {
                panelPositionInfo = (PanelPositionInfo) spotPositions.get("default");
            }
        }
    }
    /**
     * Looks up the anchor bone on the parent's skeleton, so the parent's asset must already be
     * loaded. Panels with fixed positions keep a null bone.
     */
    public final void bindBone() {
        if(panelPositionInfo.anchorName!=null)
            panelPositionInfo.bone=parent.skeleton.skeleton.findBone(panelPositionInfo.anchorName);
    }
    /**
     * Always notifies the root rather than an intermediate panel.
     */
    public void notifyReady() {
        if(parent==null)
            onActivated();
        else{
            Panel root=getRoot();
            if(root!=null){
                root.onActivated();
            }
        }
    }

    /**
     * Returns 0 both when no child is flagged and when the first child is.
     */
    public int indexOfRemoved() {
        for (int i = 0; i < children.size(); i++) {
            if(((Panel)children.get(i)).removeRequested){
                return i;
            }
        }
        return 0;
    }

    /**
     * A bound anchor bone takes precedence. Otherwise the fixed offset is added to the parent's
     * position, so an offset of 10 under a parent at 200 gives 210. While the parent slides,
     * children take its animated position with no offset added.
     */
    public float getPositionX() {
        if (panelPositionInfo.bone != null) {
            return panelPositionInfo.bone.getWorldX();
        }

        if (parent != null) {
            Panel parentPanel = parent;
            if (parentPanel.moveProgress < 1f) {
                return parentPanel.animatedX;
            }
            return panelPositionInfo.position.x + parentPanel.getPositionX();
        }else {
            return panelPositionInfo.position.x;
        }
    }
    public float getPositionY() {
        if (panelPositionInfo.bone != null) {
            return panelPositionInfo.bone.getWorldY();
        }
        if (parent != null) {
            Panel parentPanel = parent;
            if (parentPanel.moveProgress < 1f) {
                return parentPanel.animatedY;
            }
            return panelPositionInfo.position.y + parentPanel.getPositionY();
        }else
            return panelPositionInfo.position.y;
    }
    public final Panel getRoot() {
        Panel root=this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root;
    }
    /**
     * Resolves names used by actions: current screen and view names, countdown text, storage
     * values ("str_key"), the current animation id, a random number, and otherwise globalVariables
     * with defaultValue as the fallback.
     */
    public String resolveValue(String param,String defaultValue){
        if (param.equals("currentSpot")) {
            return Conditions.screenName(GameManager.currentView.getPriority());
        } else if (param.equals("currentView")) {
            return GameManager.currentView.name.equals("")?GameManager.currentView.id+"":GameManager.currentView.name;
        } else if (param.equals("currentViewInsufficientScreenPlace")) {
            return (GameManager.currentView.screenInsufficientGems!=null?GameManager.currentView.screenInsufficientGems.getViewName():"null");
        } else if (param.equals("expireTime")) {
            // Each unit is a difference of truncated totals, so the hour count still includes
            // whole days until they are subtracted below. For example, daysRemaining 1 and
            // hoursRemaining 29 become 29-24=5, giving "1d 5h".
            long daysRemaining = TimeUnit.MILLISECONDS.toDays(expireTimeMillis) - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
            long hoursRemaining = TimeUnit.MILLISECONDS.toHours(expireTimeMillis) - TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis());
            long minutesRemaining = TimeUnit.MILLISECONDS.toMinutes(expireTimeMillis) - TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
            long secondsRemaining= TimeUnit.MILLISECONDS.toSeconds(expireTimeMillis)-TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            if (daysRemaining > 0) {
                hoursRemaining -= daysRemaining * 24;
                if (hoursRemaining > 0) {
                    return daysRemaining + "d " + hoursRemaining + "h";
                } else {
                    return daysRemaining + "d";
                }
            } else if (hoursRemaining > 0) {
                minutesRemaining -= hoursRemaining * 60;
                return  hoursRemaining+ "h " +  minutesRemaining+ "m";
            } else if(minutesRemaining>1){
                return minutesRemaining+"m";
            }else{
                return secondsRemaining+"s";
            }
        }else if (param.equals("expireDays")) {
            // Same formatting as expireTime, but the deadline is the stored start time plus the
            // configured days, hours and minutes.
            long expiryMillis = startTimeMillis + TimeUnit.DAYS.toMillis(expireDays) +
                    TimeUnit.HOURS.toMillis(expireHours) +
                    TimeUnit.MINUTES.toMillis(expireMinutes);
            long daysRemaining = TimeUnit.MILLISECONDS.toDays(expiryMillis) - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
            long hoursRemaining = TimeUnit.MILLISECONDS.toHours(expiryMillis) - TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis());
            long minutesRemaining = TimeUnit.MILLISECONDS.toMinutes(expiryMillis) - TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
            long secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(expiryMillis) - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

            if (daysRemaining > 0) {
                hoursRemaining -= daysRemaining * 24;
                if (hoursRemaining > 0) {
                    return daysRemaining + "d " + hoursRemaining + "h";
                } else {
                    return daysRemaining + "d";
                }
            } else if (hoursRemaining > 0) {
                minutesRemaining -= hoursRemaining * 60;
                return hoursRemaining + "h " + minutesRemaining + "m";
            } else if (minutesRemaining > 1) {
                return minutesRemaining + "m";
            } else {
                return secondsRemaining + "s";
            }
        }else if(param.startsWith("str_")){
            String key= param.replace("str_", "");
            // Looks first in the platform Storage, then in the extension Storage with defaultValue
            // as its fallback.
            String value=Storage.getString(key, null);
            if(value==null){
                String secondValue=com.taltavik.riextensions.utilities.Storage.getString(key,defaultValue);
                if(secondValue==null){
                    value=defaultValue;
                }else{
                    value=secondValue;
                }
            }
            return value;
        }else if(param.startsWith("anim")){
            return skeleton.animationId+"";
        }else if(param.equals("random")) {
            return PlatformService.randomInt(1, 100 + 1) + "";
        } else {
            return (String) globalVariables.getOrDefault(param, defaultValue);
        }
    }

    /**
     * Any one of three independent tests expires the panel: the launch count exceeding
     * maxLaunchCount, the absolute expireTime being reached, or the relative lifetime elapsing
     * since startTimeMillis. Before the panel has started (startTimeMillis -1), the relative test
     * treats the panel as not expired.
     */
    public boolean isExpired() {

        boolean showPanelExpire =(maxLaunchCount!=-1&&maxLaunchCount<ExtensionManager.launchCount);
        boolean showPanelDateExpire = (expireTimeMillis != -1 && expireTimeMillis - System.currentTimeMillis() <= 0);

        long currentTimeMillis = System.currentTimeMillis();
        long expiryTimeMillis = startTimeMillis + TimeUnit.DAYS.toMillis(expireDays) +
                TimeUnit.HOURS.toMillis(expireHours) +
                TimeUnit.MINUTES.toMillis(expireMinutes);
        boolean showPanelDaysExpire = ((startTimeMillis == -1 ? 0 : expiryTimeMillis - currentTimeMillis) < 0 && (expireDays != -1||expireMinutes!= -1||expireHours!= -1));

        boolean isExpired=showPanelExpire||showPanelDateExpire||showPanelDaysExpire;
        return isExpired;
    }

    /**
     * A panel counts as loaded when it has an asset or is marked unavailable, and every descendant
     * does too.
     */
    public final boolean isLoaded() {
        if(asset!=null|| assetUnavailable){
            for (int i = 0; i < children.size(); i++) {
                if(((Panel)children.get(i)).isLoaded()==false){
                    return(false);
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns null rather than an empty array when the field is missing, and callers check for
     * null.
     */
    public Action[] parseActions(JSONObject json,String field) throws JSONException {
        Action[] values;
            if (json.has(field)) {
                JSONArray actionArray = json.getJSONArray(field);
                values = new Action[actionArray.length()];
                for (int i = 0; i < actionArray.length(); i++) {
                    values[i] = new Action(this,actionArray.getJSONObject(i));
                }
                return values;
            }
        return null;
    }

    /**
     * A null json means no asset definition exists, so the panel is marked unavailable and
     * reported ready at once. A cached asset is reused. Otherwise a new one is loaded with
     * ListsToDisposeLists disabled, and onAssetLoaded turns it back on. Errors are only printed.
     */
    public final void loadAsset(JSONObject json) {
        if(json==null){
            assetUnavailable=true;
            DynamicIapPanelManager.onPanelReady(this);
            return;
        }
        try {
            System.out.println("<<Panel>> Loading "+panelId);
            String assetId=json.getString("id");
            Asset asset=DynamicIapPanelManager.getAsset(assetId);
            if(asset==null) {
                ListsToDisposeLists.setEnabledInternal(false);
                asset = new Asset(json, this );
                asset.load();
                if (asset.loaded) {
                    System.out.println("<<Panel>> Loaded"+panelId);
                    onAssetLoaded(asset);
                }
            }else{
                System.out.println("<<Panel>> Loaded from cache"+panelId);
                onAssetLoaded(asset);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Loads depth-first. Children load their own definitions, looked up by assetId, before this
     * panel loads its queued extras and then its own asset. That way the root's areChildrenLoaded
     * check can pass, and children's anchor bones are bound once this skeleton exists.
     */
    public void loadChildren(JSONObject json) {
        for (int i = 0; i < children.size(); i++) {
            JSONObject childJson=(JSONObject)DynamicIapPanelManager.assetDefinitions.get(((Panel)children.get(i)).assetId);
            ((Panel)children.get(i)).loadChildren(childJson);
        }
        for (int i = 0; i < pendingChildJson.size(); i++) {
            loadAsset( (JSONObject) pendingChildJson.get(i));
        }
        loadAsset(json);
    }

    /**
     * Only the asset whose id matches assetId becomes this panel's visual. Other assets loaded
     * through this panel are only registered, and font assets are published in valueMap for
     * addLabel.
     */
    public void onAssetLoaded(Asset asset){
        DynamicIapPanelManager.registerAssetPanel(asset,this);
        if(asset.id.equals(assetId)) {
            this.asset = asset;
            if (asset.type.equals("skeleton")) {
                skeleton = new SpineSkeleton(this, asset.skeleton);
                collision = new CollisionSpine(skeleton.skeleton);
            }else if(asset.type.equals("bitmap")){
                guiObject=GUIObject.fromBitmap(-1,getPositionX(),getPositionY(),asset.bitmap);
            }
            
            for (int i = 0; i < children.size(); i++) {
                Panel panel = (Panel) children.get(i);
                panel.bindBone();
            }
            // Only the root reports readiness, and only once all of its descendants are loaded.
            if(parent==null){
                Debug.log("loaded");
                if(areChildrenLoaded())
                    DynamicIapPanelManager.onPanelReady(this);
            }
        }
        if(asset.type.equals("font")){
            DynamicIapPanelManager.valueMap.put(asset.id,asset);
        }
        ListsToDisposeLists.setEnabledInternal(true);
    }

    /**
     * Click actions are tried in order until one accepts the collision name.
     */
    public boolean handleClick(String param) {
        if(clickActions!=null) {
            for (int i = 0; i < clickActions.length; i++) {
                if (clickActions[i].onClick(this, param))
                    return true;
            }
        }
        return false;
    }


    /**
     * Recurses through the children. Idle starts only when no enter animation was begun (no enter
     * actions or no pendingAnimation), so idle never cuts off a running enter animation.
     */
    public void triggerEnter() {
        if (enterActions != null) {
            for (int i = 0; i < enterActions.length; i++) {
                if (enterActions[i].tryTrigger(this, Action.startType))
                    break;
            }

        }
        for (int i = 0; i < children.size(); i++) {
            ((Panel) children.get(i)).triggerEnter();
        }
        if(enterActions==null||pendingAnimation==null)
            triggerIdle();
    }
    /**
     * Fires the first buy action that accepts exitType, then recurses into the children.
     */
    public void triggerBuy() {
        if (buyActions != null) {
            for (int i = 0; i < buyActions.length; i++) {
                if (buyActions[i].tryTrigger(this, Action.exitType))
                    break;
            }
        }
        for (int i = 0; i < children.size(); i++) {
            ((Panel) children.get(i)).triggerBuy();
        }
    }
    /**
     * Guarded by the storage key "expired_"+panelId, so expire actions run at most once per panel
     * across launches. Each child checks its own key.
     */
    public void triggerExpire(){
        String key="expired_"+panelId;
        if(Boolean.parseBoolean(Storage.getString(key,"false")))
            return;
        Storage.putString(key,"true");
        if (expireActions != null) {
            for (int i = 0; i < expireActions.length; i++) {
                if (expireActions[i].tryTrigger(this, Action.expireType))
                    break;
            }
        }
        for (int i = 0; i < children.size(); i++) {
            ((Panel) children.get(i)).triggerExpire();
        }
    }

    /**
     * Without idle actions, a skeleton simply loops "idle". Children are only sent idle here if
     * they have an enter animation pending.
     */
    public void triggerIdle() {
        if (idleActions != null) {
            for (int i = 0; i < idleActions.length; i++) {
                if (idleActions[i].tryTrigger(this, Action.idleType))
                    break;
            }
        }else if(skeleton!=null){
            skeleton.setAnimationByNameLooped("idle",true);
        }
        for (int i = 0; i < children.size(); i++) {
            if(((Panel) children.get(i)).enterActions!=null&&((Panel) children.get(i)).pendingAnimation!=null)
            ((Panel) children.get(i)).triggerIdle();
        }
    }



    /**
     * Expired panels are never registered. The first start stores the current time, so relative
     * expiry counts from when the panel was first shown.
     */
    public void startPanel() {
        if(isExpired()==false) {
            selectPositionInfo();
            bindBone();
            if (startTimeMillis == -1) {
                Storage.putString("startTime_" + panelId, "" + System.currentTimeMillis());
                startTimeMillis = System.currentTimeMillis();
            }
            DynamicIapPanelManager.addActivePanel(this);
        }
    }

    public void removePanel(){
        DynamicIapPanelManager.removeActivePanel(this);
    }

    /**
     * The skeleton listener callbacks are left empty.
     */
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int skeletonTrackId) {
    }


}
