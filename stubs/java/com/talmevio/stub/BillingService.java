package com.talmevio.stub;

import android.content.Context;

// Stands for the TV store's billing service: every purchase comes back unpaid (cancelled) unless
// test code has set it to paid.
public class BillingService {

    private static boolean sPaid;

    private static int sOrders;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void init(Context context) {
    }

    /**
     * Returns the order id of a paid purchase, or null when it was not paid.
     */
    public static String pay(String goodName, int price) {
        if (!sPaid) {
            return null;
        }
        return "order" + (++sOrders);
    }
}
