/*
 * setCondition ignores its argument, so calling it has no effect.
 */
package com.taltavik.gamemanager;

/**
 * Takes the remote-config condition for asking the permission to post notifications. Nothing in
 * this program asks for that permission, so the condition is not kept.
 */
public class PostNotificationRuntimePermissionManager {
    public static void setCondition(String condition) {
    }
}
