/*
 * Turns a charge id into either a rewarded video advert or a purchase through BillingService. The
 * outcome reaches the ChargePayCallback as a success flag and a JSON receipt holding charge type,
 * price, goods name and message. onAppCreate initialises BillingService with the context. The
 * video path reports whatever result the advert listener delivers, with price 0 and no orderID.
 */
package com.talmevio.charge;

import android.app.Activity;
import android.content.Context;

import com.lorlaria.TvAdvert;
import com.lorlaria.TvAdvertListen;
import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.stub.BillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gold packs use their price in yuan as the charge id; 2000 and 2001 are the VIP packs; 333 is
 * the free gold for a rewarded video advert.
 */
public class ChargeDangbeiVideoPay {

    public static final String CHARGE_VIDEO = "333";

    public static void onAppCreate(Context context) {
        BillingService.init(context);
    }

    public static void pay(Activity activity, String chargeId, final ChargePayCallback callback) {
        if (CHARGE_VIDEO.equals(chargeId)) {
            // the gold is granted only when the rewarded video advert reports success (code 0)
            TvAdvert.getInstance().showVideoAdvert(activity, null, new TvAdvertListen() {
                @Override
                public void OnResult(int code, String info) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("chargeType", "dangbei");
                        json.put("price", 0);
                        json.put("goodName", "视频金币");
                        json.put("msg", info);
                    } catch (JSONException e) {
                    }
                    callback.result(code == 0, json);
                }
            });
            return;
        }
        boolean paid = false;
        JSONObject json = new JSONObject();
        try {
            json.put("chargeType", "dangbei");
            // A non-numeric chargeId throws NumberFormatException, which the JSONException catch
            // does not take, so pay throws and the callback is not called.
            int id = Integer.parseInt(chargeId);
            // Price in yuan: 2000 gives 8, 2001 gives 20, and any other id is its own price, so
            // "6" gives 6.
            int price = id == 2000 ? 8 : (id == 2001 ? 20 : id);
            // Every id of 2000 or more is named VIP; lower ids are gold.
            String goodName = id >= 2000 ? "VIP" : "金币";
            String orderID = BillingService.pay(goodName, price);
            // A null order id counts as not paid: the receipt gets an empty orderID and the
            // not-paid message.
            paid = orderID != null;
            json.put("price", price);
            json.put("goodName", goodName);
            json.put("orderID", paid ? orderID : "");
            json.put("msg", paid ? "支付成功" : "支付取消");
        } catch (JSONException e) {
        }
        callback.result(paid, json);
    }
}
