package com.taltavik.gamemanager;

/**
 * A switch that notifies its owner through onSwitchEvent(Switch_v2, String, float|String).
 */
public class Switch_v2 {
}
