/*
 * Declares a package-private class holding one shared static raw-typed HashMap.
 */
package com.taltavik.IdleGame.BigDouble;

import java.util.HashMap;

class RepeatZeroes
{

    public static final HashMap cache = new HashMap<>();

}
