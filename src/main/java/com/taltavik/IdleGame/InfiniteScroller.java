/*
 * Empty class with no fields or methods.
 */
package com.taltavik.IdleGame;

public class InfiniteScroller {
}
