/*
 * Runs the cloud-save sign-in and sign-out dialog as a state machine that moves forward only when
 * Spine animations finish, while provider results arrive through listener callbacks. onEnter picks
 * the first state from the stored Google or Facebook token, and taps on the idle animation start
 * press animations whose completion calls onConfirm, onSignInFail or a provider request. The
 * callbacks only write the integer codes signInState and signOutState. update reads those codes
 * each frame, stops the shared timeout timer and switches state, and a request still pending when
 * the timer fires counts as failed. Exit animations check one-shot flags to choose between
 * entering another state and hiding through onPause.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListener;
import com.taltavik.riextensions.cloudsync2.SignOutListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;

/**
 * Modal pop-up for linking progress to a Google or Facebook account. Its flow is driven by Spine
 * animation completion. Each ScreenState picks enter, idle, exit, close and action animation ids.
 * animationStateCompleteOfSkeleton then chooses the next state from whichever id just finished.
 */
public class SaveYourProgressPopUp extends Screen {
    /**
     * These ids stand for animation names and are played by setAnimationLooped. The debug overlay
     * turns them back into names with idToString.
     */
    public static int LOGIN_ENTER = PlatformService.stringToId("login_enter");
    public static int LOGIN_IDLE = PlatformService.stringToId("login_idle");
    public static int LOGIN_EXIT = PlatformService.stringToId("login_exit");
    public static int LOGIN_CLOSE_PRESS = PlatformService.stringToId("login_close_press");
    public static int LOGIN_GOOGLE_PRESS = PlatformService.stringToId("login_google_press");
    public static int LOGIN_FB_PRESS = PlatformService.stringToId("login_fb_press");

    public static int LOGIN_FB_ENTER = PlatformService.stringToId("login_fb_enter");
    public static int LOGIN_FB_IDLE = PlatformService.stringToId("login_fb_idle");
    public static int LOGIN_FB_EXIT = PlatformService.stringToId("login_fb_exit");
    public static int LOGIN_FB_CLOSE_PRESS = PlatformService.stringToId("login_fb_close_press");
    public static int LOGIN_FB_LOGIN_PRESS = PlatformService.stringToId("login_fb_login_press");

    public static int LOGIN_GOOGLE_ENTER = PlatformService.stringToId("login_google_enter");
    public static int LOGIN_GOOGLE_IDLE = PlatformService.stringToId("login_google_idle");
    public static int LOGIN_GOOGLE_EXIT = PlatformService.stringToId("login_google_exit");
    public static int LOGIN_GOOGLE_CLOSE_PRESS = PlatformService.stringToId("login_google_close_press");
    public static int LOGIN_GOOGLE_LOGIN_PRESS = PlatformService.stringToId("login_google_login_press");

    public static int LOGOUT_GOOGLE_ENTER = PlatformService.stringToId("logout_google_enter");
    public static int LOGOUT_GOOGLE_IDLE = PlatformService.stringToId("logout_google_idle");
    public static int LOGOUT_GOOGLE_EXIT = PlatformService.stringToId("logout_google_exit");
    public static int LOGOUT_GOOGLE_CLOSE_PRESS = PlatformService.stringToId("logout_google_close_press");
    public static int LOGOUT_GOOGLE_LOGOUT_PRESS = PlatformService.stringToId("logout_google_logout_press");

    public static int LOGOUT_FB_ENTER = PlatformService.stringToId("logout_fb_enter");
    public static int LOGOUT_FB_IDLE = PlatformService.stringToId("logout_fb_idle");
    public static int LOGOUT_FB_EXIT = PlatformService.stringToId("logout_fb_exit");
    public static int LOGOUT_FB_CLOSE_PRESS = PlatformService.stringToId("logout_fb_close_press");
    public static int LOGOUT_FB_LOGOUT_PRESS = PlatformService.stringToId("logout_fb_logout_press");

    public static int SUCCESSFUL_ENTER = PlatformService.stringToId("successful_enter");
    public static int SUCCESSFUL_IDLE = PlatformService.stringToId("successful_idle");
    public static int SUCCESSFUL_EXIT = PlatformService.stringToId("successful_exit");
    public static int SUCCESSFUL_CLOSE_PRESS = PlatformService.stringToId("successful_close_press");
    public static int SUCCESSFUL_CONTINUE_PRESS = PlatformService.stringToId("successful_continue_press");

    public static int FAIL_ENTER = PlatformService.stringToId("fail_enter");
    public static int FAIL_IDLE = PlatformService.stringToId("fail_idle");
    public static int FAIL_EXIT = PlatformService.stringToId("fail_exit");
    public static int FAIL_CLOSE_PRESS = PlatformService.stringToId("fail_close_press");
    public static int FAIL_TRY_AGAIN_PRESS = PlatformService.stringToId("fail_try_again_press");

    public static int LOG_OUT_FAIL_ENTER = PlatformService.stringToId("log_out_fail_enter");
    public static int LOG_OUT_FAIL_IDLE = PlatformService.stringToId("log_out_fail_idle");
    public static int LOG_OUT_FAIL_EXIT = PlatformService.stringToId("log_out_fail_exit");
    public static int LOG_OUT_FAIL_CLOSE_PRESS = PlatformService.stringToId("log_out_fail_close_press");
    public static int LOG_OUT_FAIL_TRY_AGAIN_PRESS = PlatformService.stringToId("log_out_fail_try_again_press");

    public static int AREYOUSURE_ENTER = PlatformService.stringToId("areyousure_enter");
    public static int AREYOUSURE_IDLE = PlatformService.stringToId("areyousure_idle");
    public static int AREYOUSURE_EXIT = PlatformService.stringToId("areyousure_exit");
    public static int AREYOUSURE_CLOSE_PRESS = PlatformService.stringToId("areyousure_close_press");
    public static int AREYOUSURE_YES_PRESS = PlatformService.stringToId("areyousure_yes_press");
    public static int AREYOUSURE_NO_PRESS = PlatformService.stringToId("areyousure_no_press");

    public static int DISCONNECTED_ENTER = PlatformService.stringToId("disconnected_enter");
    public static int DISCONNECTED_IDLE = PlatformService.stringToId("disconnected_idle");
    public static int DISCONNECTED_EXIT = PlatformService.stringToId("disconnected_exit");
    public static int DISCONNECTED_CLOSE_PRESS = PlatformService.stringToId("disconnected_close_press");
    public static int DISCONNECTED_CONTINUE_PRESS = PlatformService.stringToId("disconnected_continue_press");

    public boolean active;

    public Screen parentScreen;

    public ScreenState screenState;
    public LogInType logInType;

    /**
     * These five slots hold the current state's animation ids, written by applyScreenState.
     * animationStateCompleteOfSkeleton tests a finished id against enter, exit, close and action
     * in that order, so the first slot that matches decides what happens next.
     */
    public int enterAnimId;
    public int idleAnimId;
    public int exitAnimId;
    public int closeAnimId;
    public int actionAnimId;
    /**
     * Filled by setupAnimIds from the provider set. For LogIn, applyScreenState copies the four
     * login ids into the shared slots, and the two press ids are matched separately when their
     * animations finish.
     */
    public int loginEnterAnimId;
    public int loginIdleAnimId;
    public int loginExitAnimId;
    public int loginCloseAnimId;
    public int googleLoginAnimId;
    public int facebookLoginAnimId;

    /**
     * Started whenever a sign-in or sign-out request goes out. While it is active, touches and
     * onExit are ignored. When update sees it fire with a request still at code 1, that request is
     * turned into a failure.
     */
    public Timer timer;

    // 1 = waiting for result, 2 = success, 3 = failure
    public int signInState;
    /**
     * signInFailed and signOutFailed are consumed by animationStateCompleteOfSkeleton on the next exit
     * animation. They send the pop-up back to LogIn or LogOut instead of hiding it.
     */
    public boolean signInFailed;
    // 1 = waiting for result, 7 = handled, 8 = success, 9 = failure
    public int signOutState;
    public boolean signOutFailed;
    /**
     * Set by onConfirm from LogOut and consumed when the next exit animation finishes, which then
     * enters AreYouSure.
     */
    public boolean logOutRequested;
    /**
     * Set by update after a sign-out succeeds (code 8) and consumed when the exit animation
     * finishes, which then enters Disconnected.
     */
    public boolean disconnectRequested;

    /**
     * Passed to skeleton.setAttachment on every paint. The name is always "text" once
     * applyScreenState has run, and the variant selects the provider-specific wording, for example
     * "google_fail".
     */
    public String textSkinName;
    public String textSkinVariant;

    public CollisionSpine collision;
    public SpineSkeleton skeleton;

    /**
     * initialize runs before parentScreen is assigned, so the skeleton, collision and timer
     * already exist when the constructor returns.
     */
    public SaveYourProgressPopUp(int id, GameView view, String name, Screen screen) {
        super(id, view, name);
        initialize();
        parentScreen = screen;
    }

    /**
     * Logs the player level and the amount of currency 1 as a string. Any exception is printed and
     * swallowed, so the caller always continues. onEnter sends this each time the pop-up opens.
     */
    public static void sendSaveButtonClickedEvent() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("level", LevelUpManager.getInstance().getLevel());
            dict.put("currency", ""+PlayerWallet.getCurrency(1));
            AnalyticsManager.logEvent("Save_Progress_Button_Clicked", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same level and currency payload as the click event but logs it under the
     * impression event name, with the same exception handling.
     */
    public static void sendSaveButtonImpressionEvent() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("level", LevelUpManager.getInstance().getLevel());
            dict.put("currency", ""+PlayerWallet.getCurrency(1));
            AnalyticsManager.logEvent("Save_Progress_Button_Impression", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataReceived(String data) {
        try {
            // Cloud data is forwarded to CloudSyncManager only while the pop-up is showing.
            if (!active) {
                return;
            }
            CloudSyncManager.onDataReceived(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, String[] results) {

    }

    public void sendScreenViewEvent() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("ScreenName", screenName);
            dict.put("level", "" + LevelUpManager.getInstance().getLevel());
            dict.put("screenState", screenState + "");
            // The loginType key is added only once a provider has been chosen or found from a
            // stored token.
            if (logInType != null) {
                dict.put("loginType", logInType + "");
            }
            AnalyticsManager.logEvent("game_view_screen", dict, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }


    /**
     * Starts from Game.cloudSyncSignInButton, or "fb,google" when that is unset, and adds every
     * provider CloudSyncManager reports as enabled. Nothing here removes a provider. For example,
     * configured "google" plus enabled "fb" gives both, which selects the combined login layout.
     */
    public final com.taltavik.platform.DictionaryKeyValue buildLoginProviders() {
        String fbGoogleString = "fb,google";
        if (Game.cloudSyncSignInButton != null) {
            fbGoogleString = Game.cloudSyncSignInButton;
        }
        com.taltavik.platform.DictionaryKeyValue loginProviders = Utility.splitToDictionary(fbGoogleString, ",");

        String providerString = CloudSyncManager.getEnabledLoginProviders();
        if (providerString != null) {
            String[] providerArray = providerString.split(",");
            for (int i = 0; i < providerArray.length; i++) {
                loginProviders.put(providerArray[i], 1);
            }
        }
        return loginProviders;
    }

    /**
     * The listener only writes signInState, and update acts on it on a later frame. A cancelled
     * result leaves the code at 1, so a pending cancel ends as a failure when the timer fires.
     * Profile data is ignored.
     */
    public final SignInListener createSignInListener() {
        return new SignInListener() {

            @Override
            public void onSignInResult(boolean success, boolean cancelled) {
                if (cancelled) {
                    return;
                }
                if (success) {
                    signInState = 2;
                } else {
                    signInState = 3;
                }
            }
            @Override
            public void onProfileReceived(HashMap dataDictionary, Texture image) {

            }
        };
    }

    public final void requestFacebookSignIn() {
        SignInListener listener = createSignInListener();

        // Without platform cloud login, the listener is called directly with success, so update
        // moves to Successful on the next frame.
        if (!PlatformService.isCloudLoginSupported()) {
            listener.onSignInResult(true, false);
            return;
        }

        CloudSyncManager.signInWithFacebook(listener);
    }

    public final void requestGoogleSignIn() {
        SignInListener listener = createSignInListener();

        // Without platform cloud login, the listener is called directly with failure, so update
        // moves to SignInFail on the next frame.
        if (!PlatformService.isCloudLoginSupported()) {
            listener.onSignInResult(false, false);
            return;
        }

        CloudSyncManager.signInWithGoogle(listener);
    }

    /**
     * The result is written to signOutState as 8 for success or 9 for failure, and update turns it
     * into Disconnected or SignOutFail.
     */
    public final void signOutFacebook() {
        CloudSyncManager.signOutFromFacebook(new SignOutListener() {
            @Override
            public void onSignOutResult(boolean success) {
                signOutState = success ? 8 : 9;
            }
        });
    }

    public final void signOutGoogle() {
        CloudSyncManager.signOutFromGoogle(new SignOutListener() {

            @Override
            public void onSignOutResult(boolean success) {
                signOutState = success ? 8 : 9;
            }
        });
    }

    /**
     * Every branch sets enter, idle, exit and close ids. Any logInType other than Facebook,
     * including null, takes the Google ids and text variants. LogIn depends on setupAnimIds having
     * filled the login ids first. LogIn and AreYouSure leave actionAnimId as it was.
     */
    public final void applyScreenState() {
        textSkinName = "text";
        textSkinVariant = null;
        switch (screenState) {
            case LogIn:
                enterAnimId = loginEnterAnimId;
                idleAnimId = loginIdleAnimId;
                exitAnimId = loginExitAnimId;
                closeAnimId = loginCloseAnimId;
                break;
            case LogOut:
                if (logInType == LogInType.Facebook) {
                    enterAnimId = LOGOUT_FB_ENTER;
                    idleAnimId = LOGOUT_FB_IDLE;
                    exitAnimId = LOGOUT_FB_EXIT;
                    closeAnimId = LOGOUT_FB_CLOSE_PRESS;
                    actionAnimId = LOGOUT_FB_LOGOUT_PRESS;
                } else {
                    enterAnimId = LOGOUT_GOOGLE_ENTER;
                    idleAnimId = LOGOUT_GOOGLE_IDLE;
                    exitAnimId = LOGOUT_GOOGLE_EXIT;
                    closeAnimId = LOGOUT_GOOGLE_CLOSE_PRESS;
                    actionAnimId = LOGOUT_GOOGLE_LOGOUT_PRESS;
                }
                break;
            case Successful:
                enterAnimId = SUCCESSFUL_ENTER;
                idleAnimId = SUCCESSFUL_IDLE;
                exitAnimId = SUCCESSFUL_EXIT;
                closeAnimId = SUCCESSFUL_CLOSE_PRESS;
                actionAnimId = SUCCESSFUL_CONTINUE_PRESS;
                textSkinVariant = logInType == LogInType.Facebook ? "facebook_successful" : "google_successful";
                break;
            case SignInFail:
                enterAnimId = FAIL_ENTER;
                idleAnimId = FAIL_IDLE;
                exitAnimId = FAIL_EXIT;
                closeAnimId = FAIL_CLOSE_PRESS;
                actionAnimId = FAIL_TRY_AGAIN_PRESS;
                textSkinVariant = logInType == LogInType.Facebook ? "facebook_fail" : "google_fail";
                break;
            case SignOutFail:
                enterAnimId = LOG_OUT_FAIL_ENTER;
                idleAnimId = LOG_OUT_FAIL_IDLE;
                exitAnimId = LOG_OUT_FAIL_EXIT;
                closeAnimId = LOG_OUT_FAIL_CLOSE_PRESS;
                actionAnimId = LOG_OUT_FAIL_TRY_AGAIN_PRESS;
                textSkinVariant = logInType == LogInType.Facebook ? "facebook_signout_fail" : "google_signout_fail";
                break;
            case AreYouSure:
                enterAnimId = AREYOUSURE_ENTER;
                idleAnimId = AREYOUSURE_IDLE;
                exitAnimId = AREYOUSURE_EXIT;
                closeAnimId = AREYOUSURE_CLOSE_PRESS;
                textSkinVariant = logInType == LogInType.Facebook ? "facebook_signout_text" : "google_signout_text";
                break;
            case Disconnected:
                enterAnimId = DISCONNECTED_ENTER;
                idleAnimId = DISCONNECTED_IDLE;
                exitAnimId = DISCONNECTED_EXIT;
                closeAnimId = DISCONNECTED_CLOSE_PRESS;
                actionAnimId = DISCONNECTED_CONTINUE_PRESS;
                textSkinVariant = logInType == LogInType.Facebook ? "facebook_disconnect" : "google_disconnect";
                break;
        }
    }

    /**
     * Maps the provider set to one of three layouts. Both providers, or neither, give the combined
     * layout with separate Google and Facebook press animations. A single provider gives its own
     * layout and press animation. For example, {"fb"} alone selects LOGIN_FB_* with
     * LOGIN_FB_LOGIN_PRESS.
     */
    public final void setupAnimIds(com.taltavik.platform.DictionaryKeyValue loginProviders) {
        if (loginProviders.containsKey("fb") && loginProviders.containsKey("google")) {
            loginEnterAnimId = LOGIN_ENTER;
            loginIdleAnimId = LOGIN_IDLE;
            loginExitAnimId = LOGIN_EXIT;
            loginCloseAnimId = LOGIN_CLOSE_PRESS;
            googleLoginAnimId = LOGIN_GOOGLE_PRESS;
            facebookLoginAnimId = LOGIN_FB_PRESS;
        } else if (loginProviders.containsKey("fb")) {
            loginEnterAnimId = LOGIN_FB_ENTER;
            loginIdleAnimId = LOGIN_FB_IDLE;
            loginExitAnimId = LOGIN_FB_EXIT;
            loginCloseAnimId = LOGIN_FB_CLOSE_PRESS;
            facebookLoginAnimId = LOGIN_FB_LOGIN_PRESS;
        } else if (loginProviders.containsKey("google")) {
            loginEnterAnimId = LOGIN_GOOGLE_ENTER;
            loginIdleAnimId = LOGIN_GOOGLE_IDLE;
            loginExitAnimId = LOGIN_GOOGLE_EXIT;
            loginCloseAnimId = LOGIN_GOOGLE_CLOSE_PRESS;
            googleLoginAnimId = LOGIN_GOOGLE_LOGIN_PRESS;
        } else {
            loginEnterAnimId = LOGIN_ENTER;
            loginIdleAnimId = LOGIN_IDLE;
            loginExitAnimId = LOGIN_EXIT;
            loginCloseAnimId = LOGIN_CLOSE_PRESS;
            googleLoginAnimId = LOGIN_GOOGLE_PRESS;
            facebookLoginAnimId = LOGIN_FB_PRESS;
        }
    }

    /**
     * Runs when a close or "no" animation finishes. It plays the exit animation and sets a flag so
     * that exit leads back to LogIn from SignInFail or to LogOut from SignOutFail. From AreYouSure
     * the exit returns to LogOut; from any other state it hides the pop-up.
     */
    public final void onSignInFail() {
        skeleton.setAnimationLooped(exitAnimId, false);
        if (screenState == ScreenState.SignInFail) {
            signInFailed = true;
        } else if (screenState == ScreenState.SignOutFail) {
            signOutFailed = true;
        }
    }

    /**
     * Runs when an action or "yes" animation finishes, and each state is handled once before
     * returning. LogOut asks for confirmation through AreYouSure. AreYouSure signs out from the
     * current provider. The two fail states restart the timer and retry with the same provider.
     * Any other state plays its exit animation, which hides the pop-up.
     */
    public final void onConfirm() {
        if (screenState == ScreenState.LogOut) {
            skeleton.setAnimationLooped(exitAnimId, false);
            logOutRequested = true;
            return;
        }

        if (screenState == ScreenState.AreYouSure) {
            if (logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
            return;
        }

        if (screenState == ScreenState.SignInFail) {
            signInState = 1;
            timer.start();
            if (logInType == LogInType.Facebook) {
                requestFacebookSignIn();
            } else {
                requestGoogleSignIn();
            }
            return;
        }

        // The retry marks the sign-out as pending (code 1), so a timer expiry before the callback
        // turns it into code 9 and SignOutFail enters again.
        if (screenState == ScreenState.SignOutFail) {
            signOutState = 1;
            timer.start();
            if (logInType == LogInType.Facebook) {
                signOutFacebook();
            } else {
                signOutGoogle();
            }
            return;
        }

        skeleton.setAnimationLooped(exitAnimId, false);
    }

    @Override
    public void deallocate() {
        // Deallocation is guarded by a null check and the fields are nulled afterwards, so a
        // second call does nothing to the skeleton.
        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton = null;
        collision = null;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int anim) {
        // An enter animation always leads to its looping idle, which is the only animation on
        // which touches and onExit act.
        if (anim == enterAnimId) {
            skeleton.setAnimationLooped(idleAnimId, true);
        } else if (anim == exitAnimId) {
            // The flags are checked in a fixed order and each is cleared when used, so only one
            // redirect happens per exit. Example: close in SignInFail sets signInFailed, and exit
            // then re-enters LogIn with logInType cleared.
            if (signOutFailed) {
                signOutFailed = false;
                screenState = ScreenState.LogOut;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnimId, false);
            } else if (signInFailed) {
                signInFailed = false;
                screenState = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnimId, false);
            } else if (logOutRequested) {
                logOutRequested = false;
                screenState = ScreenState.AreYouSure;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnimId, false);
            } else if (disconnectRequested) {
                disconnectRequested = false;
                screenState = ScreenState.Disconnected;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnimId, false);
            } else if (screenState == ScreenState.AreYouSure) {
                screenState = ScreenState.LogOut;
                applyScreenState();
                skeleton.setAnimationLooped(enterAnimId, false);
            } else {
                onPause();
            }
        } else if (anim == closeAnimId) {
            onSignInFail();
        } else if (anim == actionAnimId) {
            onConfirm();
        } else if (anim == facebookLoginAnimId) {
            // The pop-up stays on the idle animation while the request runs. The running timer
            // blocks touches and onExit meanwhile.
            skeleton.setAnimationLooped(idleAnimId, true);
            signInState = 1;
            timer.start();
            requestFacebookSignIn();
        } else if (anim == googleLoginAnimId) {
            skeleton.setAnimationLooped(idleAnimId, true);
            signInState = 1;
            timer.start();
            requestGoogleSignIn();
        } else if (anim == AREYOUSURE_YES_PRESS) {
            onConfirm();
        } else if (anim == AREYOUSURE_NO_PRESS) {
            onSignInFail();
        }
    }

    /**
     * Each opening resets the timeout timer and all one-shot flags, but signOutState keeps its
     * last value. setupAnimIds must run before applyScreenState so that LogIn copies the right
     * layout.
     */
    @Override
    public void onEnter() {
        sendSaveButtonClickedEvent();
        sendScreenViewEvent();
        setupAnimIds(buildLoginProviders());

        timer = new Timer(15);
        signInState = 0;
        textSkinName = null;
        textSkinVariant = null;
        signInFailed = false;
        signOutFailed = false;
        logOutRequested = false;
        disconnectRequested = false;

        // The Google token is checked first, so when both tokens are present the LogOut screen
        // shows Google. A token equal to "---" is treated as absent.
        String googleUserToken = CloudSyncManager.getGoogleUserToken();
        if (googleUserToken != null && !googleUserToken.equals("---")) {
            screenState = ScreenState.LogOut;
            logInType = LogInType.Google;
            applyScreenState();
        } else {
            String facebookUserToken = CloudSyncManager.getFacebookUserToken();
            if (facebookUserToken != null && !facebookUserToken.equals("---")) {
                screenState = ScreenState.LogOut;
                logInType = LogInType.Facebook;
                applyScreenState();
            } else {
                screenState = ScreenState.LogIn;
                logInType = null;
                applyScreenState();
            }
        }

        skeleton.setAnimationLooped(enterAnimId, false);
        // active is set last; until then paintGUI, update, touch, onExit and onDataReceived do
        // nothing.
        active = true;
    }

    /**
     * Hides the pop-up. active is cleared first, so no further painting, updates or input reach it
     * until onEnter.
     */
    @Override
    public void onPause() {
        active = false;
        gameView.setCurrentScreen(null);
    }

    @Override
    public void initialize() {
        BitmapCacher.loadSaveProgressPopUpAssets();
        // The skeleton is centred on the screen, and the collision shapes are built from it. The
        // two updates after positioning advance it before first use.
        skeleton = new SpineSkeleton(this, BitmapCacher.saveProgressPopUpSkeletonData);
        collision = new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.setX(GameManager.screenWidth / 2.0f);
        skeleton.skeleton.setY(GameManager.screenHeight / 2.0f);
        skeleton.update();
        skeleton.update();

        timer = new Timer(15);
    }

    @Override
    public void keyPressed(int transitionID) {

    }

    @Override
    public void keyReleased(int transitionID) {

    }

    /**
     * The back key acts only while the idle animation loops and no request is pending. It plays
     * the close animation, which on completion takes the same onSignInFail path as the close
     * button.
     */
    @Override
    public void onExit() {
        if(!active) return;
        if (timer.isActive()) {
            return;
        }
        if (skeleton.animationId == idleAnimId) {
            skeleton.setAnimationLooped(closeAnimId, false);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch canvas) {

    }

    /**
     * Draws a black rectangle at alpha 210, extended 500 px past every screen edge, to dim the
     * game behind the pop-up.
     */
    public void drawBackground(PolygonSpriteBatch canvas) {
        Bitmap.fillRect(canvas, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0 , 0 , 0, 210);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch canvas) {
        if(!active) return;
        drawBackground(canvas);
        SpineSkeleton.renderAtOrigin(canvas, skeleton.skeleton);
        skeleton.skeleton.setAttachment(textSkinName, textSkinVariant);
        collision.paint(canvas, Point.ZERO);
        // The debug overlay shows the current animation name, state, provider, last server
        // response and sync URL, in rows from 70% to 86% of the screen height.
        if (Debug.debugMode) {
            Bitmap.drawText(canvas, "anim: " + PlatformService.idToString(skeleton.animationId), 0, GameManager.screenHeight * 0.7f, 0.8f);
            Bitmap.drawText(canvas, "screenState: " + screenState.name(), 0, GameManager.screenHeight * 0.74f, 0.8f);
            Bitmap.drawText(canvas, "logInType: " + (logInType == null ? "null" : logInType.name()), 0, GameManager.screenHeight * 0.78f, 0.8f);
            Bitmap.drawText(canvas, "serverResponse: " + CloudSyncManager.serverResponse, 0, GameManager.screenHeight * 0.82f, 0.8f);
            Bitmap.drawText(canvas, "CLOUD_SYNC_URL: " + CloudSyncUtils.CLOUD_SYNC_URL, 0, GameManager.screenHeight * 0.86f, 0.8f);
        }
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {

    }

    @Override
    public void pointerReleased(int x, int y, int pointer) {

    }

    /**
     * Taps count only while the idle animation loops and no request is pending. The hit box name
     * picks a press animation, and its completion does the work through
     * animationStateCompleteOfSkeleton.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if(!active) return;
        if (timer.isActive()) {
            return;
        }

        if (skeleton.animationId == idleAnimId) {
            String buttonClicked = collision.getCollisionName(x, y);

            if (buttonClicked.equals("continue_box") || buttonClicked.equals("tryAgain_box")) {
                skeleton.setAnimationLooped(actionAnimId, false);
            } else if (buttonClicked.equals("close_box")) {
                skeleton.setAnimationLooped(closeAnimId, false);
            } else if (buttonClicked.equals("logout")) {
                skeleton.setAnimationLooped(actionAnimId, false);
            } else if (buttonClicked.equals("facebook_box")) {
                // On LogIn, a provider tap records logInType before the press animation, so the
                // sign-in request and later screens use that provider. On LogOut, the same box
                // starts the logout action.
                if (screenState == ScreenState.LogIn) {
                    logInType = LogInType.Facebook;
                    skeleton.setAnimationLooped(facebookLoginAnimId, false);
                } else if (screenState == ScreenState.LogOut) {
                    skeleton.setAnimationLooped(actionAnimId, false);
                }
            } else if (buttonClicked.equals("google_box")) {
                if (screenState == ScreenState.LogIn) {
                    logInType = LogInType.Google;
                    skeleton.setAnimationLooped(googleLoginAnimId, false);
                } else if (screenState == ScreenState.LogOut) {
                    skeleton.setAnimationLooped(actionAnimId, false);
                }
            } else if (buttonClicked.equals("yes_box")) {
                skeleton.setAnimationLooped(AREYOUSURE_YES_PRESS, false);
            } else if (buttonClicked.equals("no_box")) {
                skeleton.setAnimationLooped(AREYOUSURE_NO_PRESS, false);
            }

        }
    }

    /**
     * Each frame runs in this order: timer expiry, then sign-out results, then sign-in results,
     * then skeleton and collision updates. An expiry therefore turns a pending request into a
     * failure that is handled in the same frame.
     */
    @Override
    public void update() {
        if(!active) return;
        if (timer.update()) {
            timer.stop();
            if (signInState == 1) {
                signInState = 3;
            } else if (signOutState == 1) {
                signOutState = 9;
            }
        }

        // Code 7 marks the result as handled so it is not processed again. A successful sign-out
        // plays the exit animation, and disconnectRequested then sends that exit to Disconnected.
        if (signOutState == 8) {
            timer.stop();
            signOutState = 7;
            skeleton.setAnimationLooped(exitAnimId, false);
            disconnectRequested = true;
        } else if (signOutState == 9) {
            timer.stop();
            signOutState = 7;
            skeleton.setAnimationLooped(exitAnimId, false);
            screenState = ScreenState.SignOutFail;
            applyScreenState();
            skeleton.setAnimationLooped(enterAnimId, false);
            skeleton.update();
            skeleton.update();
        }

        // Success resets the code to 0 and shows Successful for the chosen provider. Failure does
        // the same with SignInFail, whose try-again retries that provider.
        if (signInState == 2) {
            timer.stop();
            signInState = 0;
            screenState = ScreenState.Successful;
            applyScreenState();
            skeleton.setAnimationLooped(enterAnimId, false);
            skeleton.update();
            skeleton.update();
        } else if (signInState == 3) {
            timer.stop();
            signInState = 0;
            screenState = ScreenState.SignInFail;
            applyScreenState();
            skeleton.setAnimationLooped(enterAnimId, false);
        }

        skeleton.update();
        collision.update();
    }

    /**
     * LogIn is shown when no token is stored and LogOut when one is. The other states are reached
     * only through sign-in results, sign-out results or confirmation.
     */
    public enum ScreenState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected
    }

    /**
     * A null logInType means no provider has been chosen yet, and code that branches on it treats
     * null like Google.
     */
    public enum LogInType {
        Google,
        Facebook
    }

}
