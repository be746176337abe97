/*
 * Shows a full-screen splash image and, two seconds later, asks SdkHelper to show a splash ad that
 * leads on to MainActivity; the back key is swallowed meanwhile.
 */
package com.talmevio.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.talmevio.crazysound.dangbei.R;
import com.talmevio.guesssound.MainActivity;
import com.talmevio.library.sdk.SdkHelper;

/**
 * 启动页
 */
public class Splash extends Activity {
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only code handled, and it starts the SDK splash ad with
            // MainActivity.class as the next screen.
            switch (msg.what) {
                case 1:
                    SdkHelper.showAdvSplash(Splash.this, null, MainActivity.class);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.splash);
        // The delayed message reaches this handler 2000 ms later and starts the ad flow.
        setContentView(iv);
        //首页启动时间
        mMainHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the splash is shown
    }
}
