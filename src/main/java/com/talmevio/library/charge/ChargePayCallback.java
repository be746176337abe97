/*
 * Receives the outcome of a charge: whether it succeeded, plus its result data.
 */
package com.talmevio.library.charge;

import org.json.JSONObject;

public interface ChargePayCallback {
    void result(boolean success, JSONObject jsonObject);
}
