package com.taltavik.gamemanager;

/**
 * Holds the remote-config condition under which the game asks for the runtime permission to post
 * notifications. null (no remote value) means no condition is set.
 */
public class PostNotificationRuntimePermissionManager {
    public static String condition;

    public static void setCondition(String condition) {
        PostNotificationRuntimePermissionManager.condition = condition;
    }
}
