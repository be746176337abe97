/*
 * Builds a payment dialog that offers two VIP packs, five coin packs and, when the video config
 * switch is on, a free five-coin item, with prices shown as the table price multiplied by
 * MainActivity.sPriceUnit and followed by sPriceType. Each buy button either asks for confirmation
 * first (when sNeedChargeTip is set) or goes straight to payment. payment starts an SdkHelper
 * charge and closes the dialog. The charge callback is sent through the stored GameDelegate to the
 * UI thread, where chargeResult credits coins and VIP time. create must run before payment,
 * because payment uses the static dialog and delegate that create sets.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.util.GameUtils;
import com.talmevio.util.SoundManager;

import org.json.JSONObject;

public class PaymentDialog extends BaseDialog {

    /**
     * Layout inflated by the latest create call; each call replaces it.
     */
    private static View view;

    /**
     * Dialog from the latest create; payment dismisses this one, whichever screen started the
     * charge.
     */
    private static AlertDialog payDialog;

    /**
     * Set on each create and used later by payment's callback to get back onto the UI thread.
     */
    static GameDelegate sceneCallback;

    /**
     * Coin amount of the most recent payment call.
     */
    private static int paycoin;

    public static final String METHOD_CATE = "client";

    public static final String SERVER_URL = "http://report.example/report/do";

    /**
     * The cancelable argument is not read; the dialog closes on outside touch, set at the end.
     */
    public static AlertDialog create(final Context context, GameDelegate _sceneCallback, boolean cancelable) {
        sceneCallback = _sceneCallback;
        int i;
        view = LayoutInflater.from(context).inflate(R.layout.payment, null);

        // 金币 赠送金币 _ 人民币 id
        Object[][] chargeInfo =  {
                {80, 0, "", 4, R.id.payitem2},
                {120, 12, "", 6, R.id.payitem4},
                {200, 50, "", 10, R.id.payitem6},
                {300, 128, "", 15, R.id.payitem8},
                {400, 400, "", 20, R.id.payitem10},
        };

        // 金币 p(元) 天数 chargeid id
        Object[][] svipInfo = {
                {600, 20, 30, 2001, R.id.payitemvip},
                {200, 8, 3, 2000, R.id.payitemvip2},
        };

        // VIP row {600, 20, 30, 2001}: with sPriceUnit 1 the button shows 20 plus sPriceType, the
        // icon reads "600送30天VIP特权", and a purchase calls payment with charge ID 2001 for 600
        // coins.
        for (i = 0; i < svipInfo.length; ++i) {
            final int gold = (Integer)svipInfo[i][0];
            final int price = (Integer)svipInfo[i][1];
            final int day = (Integer)svipInfo[i][2];
            final int chargeid = (Integer)svipInfo[i][3];
            int resid = (Integer)svipInfo[i][4];
            View item = view.findViewById(resid);
            Button button = (Button)item.findViewById(R.id.buttonPay);
            // The values are copied into final locals so each listener keeps its own row's values.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.sNeedChargeTip) {
                        GameUtils.showOkCancel(context, "是否确定购买"+gold+"金币送"+day+"天VIP特权？仅需"+(price*MainActivity.sPriceUnit)+MainActivity.sPriceType+"。", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GameUtils.hideDialog();
                                payment(context, 0, chargeid, gold);
                            }
                        }, true, MainActivity.sNeedChargeOnCancel);
                    }
                    else {
                        payment(context, 0, chargeid, gold);
                    }
                }
            });

            TextView text_ok = (TextView) item.findViewById(R.id.text_ok);
            text_ok.setText("" + (price * MainActivity.sPriceUnit) + MainActivity.sPriceType);
            TextView iconText = (TextView) item.findViewById(R.id.iconText);
            iconText.setText("" + gold + "送" + day + "天VIP特权");
        }

        // Row {120, 12, ...}: the label is "120送12", the confirmation offers 132 coins, and 132 is
        // the coin count passed to payment; a row with zero bonus, such as {80, 0, ...}, shows
        // just "80".
        for (i = 0; i < chargeInfo.length; ++i) {
            final int gold1 = (Integer)chargeInfo[i][0];
            final int gold2 = (Integer)chargeInfo[i][1];
            String s = (String)chargeInfo[i][2];
            final int price = (Integer)chargeInfo[i][3];
            View item = view.findViewById((Integer)chargeInfo[i][4]);

            TextView iconText = (TextView) item.findViewById(R.id.iconText);
            if (gold2 > 0) {
                iconText.setText(""+gold1+"送"+gold2);
            }
            else {
                iconText.setText(""+gold1);
            }
            TextView amountText = (TextView) item.findViewById(R.id.amountText);
            TextView text_ok = (TextView) item.findViewById(R.id.text_ok);
            Button button = (Button)item.findViewById(R.id.buttonPay);
            // The amount field is cleared and hidden, so only the icon label and the price button
            // show for coin packs.
            amountText.setText("");
            amountText.setVisibility(View.GONE);
            text_ok.setText(""+(price*MainActivity.sPriceUnit)+MainActivity.sPriceType);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.sNeedChargeTip) {
                        GameUtils.showOkCancel(context, "是否确定购买" + (gold1 + gold2) + "金币？仅需" + (price * MainActivity.sPriceUnit)+ MainActivity.sPriceType+"。", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GameUtils.hideDialog();
                                payment(context, 0, price, gold1 + gold2);
                            }
                        }, true, MainActivity.sNeedChargeOnCancel);
                    } else {
                        payment(context, 0, price, gold1 + gold2);
                    }
                }
            });
        }

        String ad_spot_switch = SdkHelper.getConfigValueString(context, "ad_spot_switch");
        // A missing config value counts the same as "0", so the ad note stays hidden until the
        // switch is explicitly set to a non-zero value.
        boolean no_adv = ad_spot_switch == null || "0".equals(ad_spot_switch);
        String ad_video_switch = SdkHelper.getConfigValueString(context, "ad_video_switch");
        boolean no_video = ad_video_switch == null || "0".equals(ad_video_switch);
        // Smart TVs never show the ad note, whatever the switch says.
        if (no_adv || MainActivity.sIsSmartTV) {
            view.findViewById(R.id.textAdvInfo).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.textAdvInfo).setVisibility(View.VISIBLE);
        }
        View item = view.findViewById(R.id.payitemAli);
        View textFreeInfo = view.findViewById(R.id.textFreeInfo);
        // The free item is labelled 5 coins and "免费", and its click skips the confirmation even
        // when sNeedChargeTip is set.
        if (!no_video) {
            textFreeInfo.setVisibility(View.VISIBLE);
            item.setVisibility(View.VISIBLE);
            TextView iconText = (TextView) item.findViewById(R.id.iconText);
            TextView amountText = (TextView) item.findViewById(R.id.amountText);
            TextView text_ok = (TextView) item.findViewById(R.id.text_ok);
            amountText.setVisibility(View.GONE);
            iconText.setText("5");
            text_ok.setText("免费");
            Button button = (Button) item.findViewById(R.id.buttonPay);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 免费
                    payment(context, 0, 333, 5);
                }
            });
        } else {
            textFreeInfo.setVisibility(View.GONE);
            item.setVisibility(View.GONE);
        }

        payDialog = new AlertDialog.Builder(context).create();
        // An exception from show is ignored, so the window setup below still runs and the dialog
        // is returned without showing; showPay then tries show again.
        try{
            payDialog.show();
        }catch (Exception e){
        }

        android.view.WindowManager.LayoutParams params = payDialog.getWindow().getAttributes();
        params.gravity= Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The width finally applied is the size_400 dimension; the height fills the screen.
        params.width = (int) context.getResources().getDimension(R.dimen.size_400);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        payDialog.getWindow().setAttributes(params);

        // The custom layout is set on the window after show, so it replaces the empty content the
        // builder made.
        payDialog.getWindow().setContentView(view);
        payDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);/* 设置为全屏 */

        Button cancelButton = (Button)view.findViewById(R.id.bt3);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
            }
        });
        // With the cancel button hidden, touching outside the dialog is how the user closes it.
        cancelButton.setVisibility(View.GONE);

        payDialog.setCanceledOnTouchOutside(true);
        return payDialog;
    }


    /**
     * Runs on the UI thread through payment's callback; jsonObject supplies only the report
     * fields.
     */
    static void chargeResult(final Context context, final boolean success, final int coin, final int chargeID, JSONObject jsonObject) {
        // Only charges over 10 coins are reported, so the free 5-coin item never reaches
        // reportCharge and gets no success dialog, though it still adds score and plays the sound.
        if (coin > 10) {
            final String chargeType = jsonObject.optString("chargeType", "");
            final int price = jsonObject.optInt("price", 0);
            final String goodName = jsonObject.optString("goodName", "");
            final String msg = jsonObject.optString("msg", "");
            final String orderID = jsonObject.optString("orderID", "");

            // The report runs on a new thread, so crediting below does not wait for it.
            GameUtils.runOnNewThread(new Runnable() {
                public void run() {
                    ProtocolManager.getInstance().reportCharge(success,
                            chargeType,
                            "" + chargeID,
                            price,
                            goodName,
                            orderID,
                            msg);
                }
            });
        }
        if (success) {
            // Charge ID 2000 adds three days of 60*60*24 units each, 259200 in all; a negative
            // remaining time is first raised to 0, so -500 becomes 259200 rather than 258700.
            if (chargeID == 2000) {
                long left_time = DataManager.getInstance().getVipLeftTime();
                if (left_time < 0)
                    left_time = 0;

                // 3 day;
                left_time += 60 * 60 * 24 * 3;
                DataManager.getInstance().setVipLeftTime(left_time);
            }
            // Charge ID 2001 adds thirty days the same way, 2592000, on top of whatever VIP time
            // remains.
            if (chargeID == 2001) {
                long left_time = DataManager.getInstance().getVipLeftTime();
                if (left_time < 0)
                    left_time = 0;

                // 30 day;
                left_time += 60 * 60 * 24 * 30;
                DataManager.getInstance().setVipLeftTime(left_time);
            }

            // Coins are credited for every successful charge, VIP packs included, so the 2001 pack
            // gives both 600 coins and thirty days.
            DataManager.getInstance().addScore(coin);
            SoundManager.playSound(context, 3, 0);
            if (coin > 10) {
                DataManager.getInstance().saveData("data3", "1");
                GameUtils.showOk(context, "充值成功，恭喜获得金币" + coin + "个！");
            }
            // After crediting, game data is sent and cached rank info is cleared, so rank data is
            // loaded again the next time it is needed.
            ProtocolManager.getInstance().gamedata();
            RankDialog.cleanRankInfo();
        }
    }

    /**
     * type is ignored; chargeID goes to the SDK as a string, and coin is what chargeResult credits
     * on success.
     */
    public static void payment(final Context context, int type, final int chargeID, final int coin) {
        paycoin = coin;

        SdkHelper.chargePay((Activity)context, "" + chargeID, false,
                new ChargePayCallback() {
                    @Override
                    public void result(final boolean success, final JSONObject jsonObject) {
                        // The SDK may call back on another thread, so the result is handed to the
                        // delegate stored by the latest create before coins and UI are touched.
                        sceneCallback.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                chargeResult(context, success, coin, chargeID, jsonObject);
                            }
                        });
                    }
                });
        // The dialog is dismissed right after the charge starts, without waiting for the result.
        payDialog.dismiss();
    }


    /**
     * Reads a string entry from the application's manifest meta-data; it returns null for a null
     * argument, an unknown package name, a missing meta-data bundle or an absent key.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    public static void showPay(Context context, GameDelegate sceneCallback) {
        // The free version never builds or shows the dialog.
        if (MainActivity.sIsFreeVerswion) {
            return;
        }
        AlertDialog dlg = PaymentDialog.create(context, sceneCallback, true);
        // create has already called show, so this check only matters when that first show threw
        // and left the dialog hidden.
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }
}
