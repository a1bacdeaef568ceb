package com.taltavik.platform;

/**
 * Marks the object the platform host reports its window and app lifecycle to (GameGDX).
 */
public interface RIWindowListener {
}
