/*
 * Decides from a response code and a PaymentInformation whether to grant an item. It grants the
 * item quantity times through InformationCenter, and otherwise logs the code.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;

/**
 * Receives the store's answer to a purchase request. Only a successful answer that carries the
 * store's purchase grants the item; any other code (a cancel, an error, or the debug answer 101,
 * which skips the store) grants nothing.
 */
public class PaymentManager {
    public static final int RESULT_OK = 0;

    public static void onPurchaseResult(PaymentInformation paymentInformation, int responseCode) {
        if (responseCode == RESULT_OK && paymentInformation.purchase != null) {
            // A quantity of 0 or less grants nothing, even on success; a quantity of 3 calls
            // grantItem three times.
            for (int i = 0; i < paymentInformation.quantity; i++) {
                InformationCenter.grantItem(paymentInformation.itemId);
            }
        } else {
            Debug.log("Purchase of " + paymentInformation.itemId + " not completed, response " + responseCode);
        }
    }

    public static void resetPaymentManager() {
    }
}
