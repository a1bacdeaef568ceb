/*
 * Keeps the balances in a static float array indexed by currency type and saves each one under
 * "wallet_" plus the currency name. init must run before any other call, since every method reads
 * the balances or the record maps. resetWallet clears them, and the wallet cannot be used again
 * until init runs. Each add or spend updates the balance, saves it, then adds the amount to a
 * running BigDouble total.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.IdleGame.BigDouble.BigDouble;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * The player's wallet. Currency 0 is gems; currency 1 is the in-game currency, whose amount the
 * Bank keeps, so only its earned and spent records pass through here. Balances are saved through
 * Storage on every change. The records sum the amounts per currency and source since start-up.
 */
public class PlayerWallet {
    public static final String[] CURRENCY_NAMES = {"gems", "currency"};

    public static float[] balances;
    public static DictionaryKeyValue earnedRecords;
    public static DictionaryKeyValue spentRecords;

    private static String getStorageKey(int type) {
        return "wallet_" + CURRENCY_NAMES[type];
    }

    // Reads the saved balances.
    public static void init() {
        balances = new float[CURRENCY_NAMES.length];
        for (int i = 0; i < balances.length; i++) {
            // A missing key reads as "0", so a new player starts at 0 of each currency. For
            // example, gems are read from "wallet_gems".
            balances[i] = Float.parseFloat(Storage.getString(getStorageKey(i), "0"));
        }
        earnedRecords = new DictionaryKeyValue();
        spentRecords = new DictionaryKeyValue();
    }

    public static void resetWallet() {
        balances = null;
        earnedRecords = null;
        spentRecords = null;
    }

    private static void save(int type) {
        Storage.putString(getStorageKey(type), "" + balances[type]);
    }

    public static float getBalance(int type) {
        return balances[type];
    }

    public static BigDouble getCurrency(int type) {
        return new BigDouble(balances[type]);
    }

    // source names where the amount came from, for the earned records.
    public static void addCurrency(float amount, int type, String source) {
        balances[type] += amount;
        save(type);
        recordEarned(source, "" + amount, CURRENCY_NAMES[type]);
    }

    public static void spend(int amount, int type) {
        balances[type] -= amount;
        save(type);
        // Spends pass a null source, so they are summed under keys such as "gems:null".
        recordSpent(null, "" + amount, CURRENCY_NAMES[type]);
    }

    public static void recordEarned(String source, String value, String currency) {
        addRecord(earnedRecords, source, value, currency);
    }

    public static void recordSpent(String source, String value, String currency) {
        addRecord(spentRecords, source, value, currency);
    }

    // Adds value to the total kept under "currency:source".
    private static void addRecord(DictionaryKeyValue records, String source, String value, String currency) {
        String key = currency + ":" + source;
        BigDouble total = (BigDouble) records.get(key);
        // The amount is parsed back from its text. For example, earning 2.5 and then 1.0 gems from
        // source "shop" leaves 3.5 under "gems:shop".
        BigDouble amount = BigDouble.parse(value);
        records.put(key, total == null ? amount : total.add(amount));
    }
}
