/*
 * Checks ObjectPool's stock for each class. addType preallocates a count of instances, and
 * getObject hands them out until none remain, then gives null, as it does for a class never added.
 * returnObject makes an instance available again.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.*;

/** The pool the flying coins and products come from: a fixed stock, none when all are out, a returned one handed out again. */
public class ObjectPoolTest {

    @Test
    public void handsOutItsStockThenNoneUntilOneIsReturned() throws Exception {
        ObjectPool pool = new ObjectPool();
        pool.addType(Point.class, 2);
        Point first = (Point) pool.getObject(Point.class);
        Point second = (Point) pool.getObject(Point.class);
        assertNotSame(first, second);
        assertNull(pool.getObject(Point.class));
        assertNull(pool.getObject(Rect.class));
        pool.returnObject(first);
        assertSame(first, pool.getObject(Point.class));
    }
}
