/*
 * Boots the game and routes input and lifecycle events to a GameDelegate held in a static field.
 * When no delegate exists, onCreate reads build metadata into static platform, channel and price
 * flags, sets up DataManager, LevelManager and ProtocolManager in that order, creates
 * GameDelegateImpl and shows a BaseView over it, then starts SDK and sound helpers. When a
 * delegate already exists, it only attaches a new BaseView. Back, D-pad and enter keys go to the
 * delegate first, with default handling when it declines; onDestroy stops and clears the delegate
 * so the next creation boots again.
 */
package com.talmevio.guesssound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.library.utils.NetworkUtils;
import com.talmevio.util.Cocos2dxHelper;
import com.talmevio.util.DensityUtil;
import com.talmevio.util.GameUtils;
import com.talmevio.library.utils.PhoneUtils;
import com.talmevio.util.SoundManager;
import com.talmevio.visualizer.VisualizerManage;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MainActivity extends Activity {

    private AudioManager mAudioManager;

    /**
     * Implemented by a class loaded by name at runtime; stays null on smart TV or when loading
     * fails, and sendShare then does nothing.
     */
    public static interface MMSDK {
        void sendShare(String musicUrl, String musicDataUrl, String title, String description, Bitmap thumb, int type);
    }

    public static MMSDK sMMSdk;

    /**
     * Set from metadata in onCreate; both key handlers call contains on it, so they rely on that
     * having run.
     */
    public static String sChannel = null;
    public static boolean sIsFreeVerswion = false;
    public static boolean sIsNoAboutCode = false;
    /**
     * True when the PLATFORM metadata equals smartTv; loading the share implementation is then
     * skipped.
     */
    public static boolean sIsSmartTV = false;
    /**
     * Cleared when no network is available at startup.
     */
    public static boolean sHaveDuihuan = true;
    public static boolean sNoEffect = false;
    public static boolean sNeedChargeOnCancel = false;
    public static boolean sShowShopAtVIP = true;

    /**
     * Shared by every instance of this activity; non-null means startup already ran.
     */
    public static GameDelegate sGameDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("TAG", "onCreate");
        if (sGameDelegate != null) {
            // Managers and static flags are already set up, so only a new view is attached.
            setContentView(new BaseView(this, sGameDelegate));
        } else {
            sIsSmartTV = "smartTv".equals(SdkHelper.getMetaValue(this, "PLATFORM"));

            if (!NetworkUtils.checkNetworkAvailable(this)) {
                sHaveDuihuan = false;
            }

            if ( !sIsSmartTV ) {
                try {
                    // Created through reflection; any Throwable is swallowed and leaves sMMSdk
                    // null.
                    sMMSdk = (MMSDK) SdkHelper.callMethod(
                            "com.talmevio.guesssound.MMSDKImpl",
                            "create", new Class[] {Context.class}, new Object[] {this});

                } catch (Throwable e) {
                }
            }


            mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            sChannel  =  SdkHelper.getMetaValue(this, "UMENG_CHANNEL");
            // Volume keys then adjust music volume while this activity is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            Log.e("TAG", "model=" + android.os.Build.MODEL);
            // Each substring check sets flags on its own, so one channel may match several of
            // them.
            if (sChannel.contains("cutv") || sChannel.contains("unlock") ) {
                sIsFreeVerswion = true;
            }
            // This channel switches prices to 100 units under a different currency label, turns
            // the charge tip on and effects off, and hides the shop at VIP.
            if ( sChannel.contains("shibo") ) {
                sPriceUnit = 100;
                sPriceType = "云币";
                sNeedChargeTip = true;
                sNoEffect = true;
                sShowShopAtVIP = false;
            }

            if ( sChannel.contains("kukai") ) {
                VisualizerManage.ENABLE_VISUALIZER = false;
            }
            if ( sChannel.contains("leshi") || sChannel.contains("letv") ) {
                sIsNoAboutCode = true;
            }

            // Clears the new flag so later launches read false.
            boolean isFirst = Cocos2dxHelper.getBoolForKey("new", true, this);
            if (isFirst) {
                Cocos2dxHelper.setBoolForKey("new", false, this);
            }
            // LevelManager.init reads the device code from DataManager, so DataManager is set up
            // first.
            DataManager.getInstance().init(this);
            LevelManager.getInstance().init(this);
            ProtocolManager.getInstance().init(this);

            // Created after the managers, which it is given no other way to wait for.
            sGameDelegate = new GameDelegateImpl(this);

            setContentView(new BaseView(this, sGameDelegate));

            PhoneUtils.init(this, this);
            DensityUtil.init(this);

            SdkHelper.callAllSdkInit(this);
            SdkHelper.runPlugin(this);

            SoundManager.getInstance().init(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        // Back goes to the delegate first; only when it returns false does the app exit, through
        // the SDK exitGame call when EXIT_WITH_SDK metadata is "1", or else after a confirmation
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ( !sGameDelegate.onKeyBack() ) {
                if ( "1".equals(SdkHelper.getMetaValue(this, "EXIT_WITH_SDK")) )  {
                    try {
                        SdkHelper.callSdkMethod("exitGame", new Class[]{Context.class}, new Object[]{this}, true);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                } else {
                    GameUtils.showDialog(this, "亲，真的真的要退出游戏了吗？不再疯狂一把吗？", "退出", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GameUtils.hideDialog();
                                    MainActivity.this.finish();
                                    // finish alone would keep the process and its static fields
                                    // alive; killing the process ends both.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GameUtils.hideDialog();
                                }
                            }, true, false);
                }
            }
        } else {

            // the shibo channel skips the delegate on key down
            if (sChannel.contains("shibo") || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? !sGameDelegate.onKeyLeft() :
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP ? !sGameDelegate.onKeyUp() :
                            (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? !sGameDelegate.onKeyRight() :
                                    (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? !sGameDelegate.onKeyDown() :
                                            ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) ?
                                                    !sGameDelegate.onKeyCenter() :
                                                    true)))))) {
                // Reached when the channel check holds, the key is not one the delegate takes, or
                // the delegate returned false; otherwise ret stays true and the key is consumed.
                ret = super.onKeyDown(keyCode, event);
            }
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean ret = true;
        // only the shibo channel passes key up to the delegate
        if (!sChannel.contains("shibo") || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? !sGameDelegate.onKeyLeft() :
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP ? !sGameDelegate.onKeyUp() :
                            (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? !sGameDelegate.onKeyRight() :
                                    (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? !sGameDelegate.onKeyDown() :
                                            ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) ?
                                                    !sGameDelegate.onKeyCenter() :
                                                    true)))))) {
            // Same routing as onKeyDown, with the channel check inverted.
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sGameDelegate != null) {
            sGameDelegate.onPause();
        }
        // Pauses the analytics session after the delegate is paused.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sGameDelegate != null) {
            sGameDelegate.onResume();
        }
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "onDestroy");
        // Stopping and dropping the delegate makes the next onCreate run full startup again.
        if (sGameDelegate != null) {
            sGameDelegate.onStop();
            sGameDelegate = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            Class<?>[] types = new Class[] {Context.class, int.class, int.class, Intent.class};
            Object[] values = new Object[] {this, requestCode, resultCode, data};

            // Forwards every activity result to the SDKs through SdkHelper; failures are logged
            // and ignored.
            SdkHelper.callSdkMethod("onActivityResult", types, values, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity only through a weak reference.
     */
    static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }
    }

    private Handler handler = new MyHandler(this) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 2 opens wireless settings with request code 0; that result comes back
            // through onActivityResult to the SDKs.
            if (msg.what == 2) {
                startActivityForResult(new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS), 0);
            }

        }
    };

    AlertDialog tipDialog;
    /**
     * Price settings; they default to 1 unit under the default currency label, and one channel
     * overrides them in onCreate.
     */
    protected static boolean sNeedChargeTip = false;
    public static int sPriceUnit = 1;
    public static String sPriceType = "元";

    /**
     * Static entry point for sharing; does nothing when no share implementation was loaded.
     */
    public static void sendShare(String musicUrl, String musicDataUrl, String title,
                String description, Bitmap thumb, int type) {
        if ( sMMSdk != null ) {
            sMMSdk.sendShare(musicUrl, musicDataUrl, title, description, thumb, type);
        }
    }
}
