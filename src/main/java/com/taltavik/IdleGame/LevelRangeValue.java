/*
 * Empty generic class that declares only its type parameter.
 */
package com.taltavik.IdleGame;

public class LevelRangeValue<T> {
}
