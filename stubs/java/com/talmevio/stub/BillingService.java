package com.talmevio.stub;

import android.content.Context;

// Stands for the TV store's billing service: every purchase comes back unpaid (cancelled). Nothing
// here makes it paid: only test code does, by setting sPaid (the tests' Billing helper).
public class BillingService {

    private static boolean sPaid;

    private static int sOrders;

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
