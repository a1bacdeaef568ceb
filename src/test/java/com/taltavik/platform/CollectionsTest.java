/*
 * Checks the platform's own ArrayList, Iterator and DictionaryKeyValue, plus PlatformService's
 * name-to-id mapping and random range. remove(int) removes by index and remove(Object) by value,
 * so both overloads must keep working.
 */
package com.taltavik.platform;

import org.junit.Test;

import static org.junit.Assert.*;

/** The platform collections and the name-id registry that stages, skeletons and queues rest on. */
public class CollectionsTest {

    @Test
    public void listRemovesByIndexByValueAndThroughItsIterator() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("a");
        list.add("b");
        list.add("c");
        list.add("d");
        // An int removes by index, as LevelUpManager's event queue and FactoryWarehouse's boxes drop their head.
        list.remove(0);
        assertEquals("b", list.get(0));
        list.remove("c");
        Iterator<String> it = list.iterator();
        it.next();
        // By now the list is b, d, so removing through the iterator drops "b" and leaves only "d"
        // of the original four.
        it.remove();
        assertEquals(1, list.size());
        assertEquals("d", list.get(0));
    }

    @Test
    public void dictionaryDefaultsOnlyForAbsentKeysAndItsIteratorRemovesEntries() {
        DictionaryKeyValue<String, String> map = new DictionaryKeyValue<String, String>();
        map.put("set", null);
        map.put("other", "x");
        // A key stored with a null value counts as present, so getOrDefault returns the null
        // instead of the default.
        assertNull(map.getOrDefault("set", "def"));
        assertEquals("def", map.getOrDefault("absent", "def"));
        Iterator<String> keys = map.iterator();
        while (keys.hasNext()) if (keys.next().equals("other")) keys.remove();
        assertFalse(map.containsKey("other"));
        // Only "set" remains after the iterator removed "other".
        assertEquals(1, map.keys().length);
    }

    @Test
    public void namesMapToStableDistinctIds() {
        int coin = PlatformService.stringToId("coinBurst");
        assertEquals(coin, PlatformService.stringToId("coinBurst"));
        assertNotEquals(coin, PlatformService.stringToId("smallBlast"));
        assertTrue(coin >= PlatformService.FIRST_ID);
        // The upper bound is left out: callers index arrays with randomInt(n) and add 1 for an inclusive max.
        assertEquals(3, PlatformService.randomInt(3, 4));
        assertEquals(0, PlatformService.randomInt(1));
    }
}
