/*
 * Keeps idle objects per exact runtime class and hands them out last in, first out. returnObject
 * files an object under its own getClass(), so a subclass instance goes to its own list, not to
 * the list it was taken from.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

import java.util.HashMap;

/**
 * Pre-allocated objects per class. getObject hands out an idle one (null when all are in use),
 * returnObject takes it back.
 */
public class ObjectPool {
    /**
     * Class → ArrayList of the idle objects of that class.
     */
    public HashMap<Class, ArrayList> pooledObjects;

    public ObjectPool() {
        pooledObjects = new HashMap<>();
    }

    /**
     * Creates count objects of type with its no-argument constructor.
     */
    public void addType(Class type, int count) throws IllegalAccessException, InstantiationException {
        // Calling addType again for a registered type adds more objects to the same list.
        ArrayList list = pooledObjects.get(type);
        if (list == null) {
            list = new ArrayList();
            pooledObjects.put(type, list);
        }
        for (int i = 0; i < count; i++) {
            // newInstance throws when there is no accessible no-argument constructor. The objects
            // created before the throw stay in the list.
            list.add(type.newInstance());
        }
    }

    public Object getObject(Class type) {
        ArrayList list = pooledObjects.get(type);
        // The pool never creates objects on demand. An unregistered type and an empty list both
        // give null.
        if (list == null || list.size() == 0) {
            return null;
        }
        // Taking from the end returns the most recently added object and avoids shifting the rest
        // of the list.
        Object object = list.get(list.size() - 1);
        list.removeAt(list.size() - 1);
        return object;
    }

    public void returnObject(Object object) {
        // object must not be null, because getClass is called on it. Nothing checks for
        // duplicates, so an object returned twice sits in the list twice.
        ArrayList list = pooledObjects.get(object.getClass());
        if (list == null) {
            list = new ArrayList();
            pooledObjects.put(object.getClass(), list);
        }
        list.add(object);
    }

    public void dispose() {
        // After this, addType must run again before getObject can return anything.
        for (ArrayList list : pooledObjects.values()) {
            list.clear();
        }
        pooledObjects.clear();
    }
}
