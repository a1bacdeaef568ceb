/*
 * Evaluates the text conditions that gate panels. checkCondition picks a branch by substring:
 * "spot" matches the current screen name, and "isExpired" checks this panel or a tagged panel. "@"
 * or "anim" compares a value resolved by the panel, and "random" compares against a random roll.
 * screenName turns the current view's priority into the name that spot conditions list.
 */
package com.taltavik.IdleGame.DynamicPanels;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;

public class Conditions {
    /**
     * Ids 9, 11 and above, and negative ids all return the empty string.
     */
    public static String screenName(int id)
    {
        switch (id)
        {
            case 0 :
                return "menu";

            case 1 :
                return "level_select";
            case 2 :
                return "character_select";
            case 3 :
                return "level_loading";
            case 4 :
                return "level_pause";
            case 5 :
                return "level_complete";
            case 6 :
                return "level_over";
            case 7 :
                return "help";

            case 8 :
                return "credits";
            case 10 :
                return "shop";
            default:
                return "";
        }
    }

    /**
     * The condition must contain "collisionRect" and a colon. The text after the first colon is
     * compared without case, so "collisionRect:Door" matches "door". Without a colon, reading
     * parts[1] throws.
     */
    public static boolean collisionRectMatches(String collisionRectCondition, String collisionRectName) {
        if (collisionRectCondition.contains("collisionRect")) {
            String[] parts = collisionRectCondition.split(":");
            String condition = parts[1];
            if (condition.equalsIgnoreCase(collisionRectName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the piece after the first match, treating expr as a regular expression, so
     * valueAfter("random>=30", ">=") gives "30".
     */
    public static String valueAfter(String condition,String expr)
    {
        return condition.split(expr)[1];
    }
    /**
     * Branches are chosen by substring in this order, so any condition containing "spot" takes the
     * first branch whatever else it holds. Conditions matching no branch, or no comparison form
     * inside a branch, return true.
     */
    public static boolean checkCondition(Panel instance,String condition)
    {

        if (condition.contains("spot")) {
            // For "spot=menu|shop" the parts are "menu" and "shop", and the result is true when
            // the current view's priority maps to either.
            String[] orParts = condition.split("=")[1].split("\\|");
            for (int j = 0; j < orParts.length; j++) {
                String screenName = screenName(GameManager.currentView.getPriority());
                if (orParts[j].equals(screenName)) {
                    return true;
                }
            }
            return false;
        }
        else if (condition.contains("isExpired")) {
            if (condition.contains("@")) {
                String[] parts = condition.split("@");
                String tag = parts[1];
                // The tag after "@" names another panel, and a tag that finds no panel counts as
                // expired.
                Panel pg = (Panel) DynamicIapPanelManager.panelsById.get(tag);
                if (pg != null) {
                    return pg.isExpired();
                }
                return true;
            }
            else
            {
                return instance.isExpired();
            }
        }
        else if (condition.contains("@") || condition.contains("anim")) {
            // Stripping "@" turns "@coins>=10" into "coins>=10".
            condition = condition.replace("@", "");
            // Two-character operators are tested before single ones, so "coins>=10" takes this
            // branch. It compares the resolved coins value, with "0" as the default, against 10. A
            // non-numeric value or limit throws NumberFormatException out of checkCondition.
            if (condition.contains(">") && condition.contains("=")) {
                String[] parts = condition.split(">=");
                String param = parts[0];
                int paramValue = Integer.parseInt(parts[1]);
                if (Integer.parseInt(instance.resolveValue(param, "0")) >= paramValue) {
                    return true;
                }
                return false;
            }
            else if (condition.contains("<") && condition.contains("=")) {
                String[] parts = condition.split("<=");
                String param = parts[0];
                int paramValue = Integer.parseInt(parts[1]);
                if (Integer.parseInt(instance.resolveValue(param, "0")) <= paramValue) {
                    return true;
                }
                return false;
            }
            else if (condition.contains(">") && !condition.contains("=")) {
                String[] parts = condition.split(">");
                String param = parts[0];
                int paramValue = Integer.parseInt(parts[1]);
                if (Integer.parseInt(instance.resolveValue(param, "0")) > paramValue) {
                    return true;
                }
                return false;
            }
            else if (condition.contains("<") && !condition.contains("=")) {
                String[] parts = condition.split("<");
                String param = parts[0];
                int paramValue = Integer.parseInt(parts[1]);
                if (Integer.parseInt(instance.resolveValue(param, "0")) < paramValue) {
                    return true;
                }
                return false;
            }
            else if (condition.contains("=") && !condition.contains("!")) {
                String[] parts = condition.split("=");
                String paramName = parts[0];
                String paramValue = parts[1];
                String eqValue = instance.resolveValue(paramName, "");
                if (paramName.equals("anim")) {
                    return ("" + PlatformService.stringToId(paramValue)).equals(eqValue);
                }
                else {
                    return eqValue.equals(paramValue);
                }
            }
            else if (condition.contains("!=")) {
                String[] parts = condition.split("!=");
                String paramName = parts[0];
                String paramValue = parts[1];
                String neqValue = instance.resolveValue(paramName, "");
                if (paramName.equals("anim")) {
                    return !("" + PlatformService.stringToId(paramValue)).equals(neqValue);
                }
                return !neqValue.equals(paramValue);
            }
        }
        else if (condition.contains("random")) {
            // In each random form the number after the operator is the left operand. "random>=30"
            // therefore passes when the roll is at most 30.
            int random = PlatformService.randomInt(1, 101);
            if (condition.contains(">") && condition.contains("=")) {
                if (Integer.parseInt(valueAfter(condition,">=")) >= random) {
                    return true;
                }
                return false;
            }
            else if (condition.contains("<") && condition.contains("=")) {
                if (Integer.parseInt(valueAfter(condition,"<=")) <= random) {
                    return true;
                }
                return false;
            }
            else if (condition.contains(">") && !condition.contains("=")) {
                if (Integer.parseInt(valueAfter(condition,">")) > random) {
                    return true;
                }
                return false;
            }
            else if (condition.contains("<") && !condition.contains("=")) {
                if (Integer.parseInt(valueAfter(condition,"<")) < random) {
                    return true;
                }
                return false;
            }
            else if (condition.contains("=")) {
                if (Integer.parseInt(valueAfter(condition,"=")) == random) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }


}
