/*
 * Shows the version name and, after a 2000 ms delay, opens the home screen if the "Started" flag
 * in the "AppHasStarted" preferences is true, or the welcome pages otherwise; WelcomeActivity
 * writes that flag. onCreate also sets App.mIsAlive, which BaseActivity checks before sending a
 * screen back here.
 */
package com.selnedex.kw.user.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.utils.FormatUtils;

public class SplashScreenActivity extends AppCompatActivity {
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        TextView verTv = (TextView) findViewById(R.id.VerTv);
        verTv.setText("V"+FormatUtils.getAppVersionName(this));

        boolean appHasStarted = restoreAppStartedState();
        // The flag is read once here, and the delayed runnable captures it as a final parameter.
        onFirstUpdate(appHasStarted);
        App.mIsAlive=true;

    }

    protected void onFirstUpdate(final boolean appHasStarted) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appHasStarted) {
                    startActivity(new Intent(SplashScreenActivity.this, HomePageActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, WelcomeActivity.class));
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages drops the delayed navigation if the screen is destroyed
        // within the 2000 ms.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean restoreAppStartedState() {
        SharedPreferences sharedPreferences = getSharedPreferences("AppHasStarted", MODE_PRIVATE);
        // Defaults to false, so a fresh install goes to WelcomeActivity.
        return sharedPreferences.getBoolean("Started", false);
    }
}
