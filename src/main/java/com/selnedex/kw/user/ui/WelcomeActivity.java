/*
 * Runs the first-launch welcome flow: three inflated pages in a ViewPager with three dot
 * indicators, and a button on the last page that records the "Started" flag and opens the home
 * screen. onCreate also registers a push alias and a tag set with JPush. The alias is the user id
 * when it is valid and the literal "null" otherwise, and the tag set holds "1". The alias callback
 * retries registration after 60 seconds when JPush reports code 6002 and the network is connected.
 */
package com.selnedex.kw.user.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.ui.homepage.HomePagerAdapter;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WelcomeActivity extends AppCompatActivity {
    private ViewPager mMainPager;
    private ArrayList<ViewGroup> mViewLists;
    private Button mGoToAppBtn;
    private ImageView mIndicator1, mIndicator2, mIndicator3;
    /**
     * Tag set sent to JPush; onCreate replaces this instance and adds "1" before any registration.
     */
    private HashSet<String> mGroup = new HashSet<>();
    /**
     * Kept in a final field so that the retry can pass the same callback again; the retries
     * continue for as long as code 6002 and a connection recur.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            // Only code 6002 is handled; every other code is ignored.
            switch (code) {
                case 6002:
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (HttpUtils.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The retry always passes the current user id, even when the first
                                // call used "null".
                                JPushInterface.setAliasAndTags(getApplicationContext(),
                                        App.getInstance().getUserInfoEntity().getId(), mGroup, mAliasCallback);
                            }
                        }, 1000 * 60);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retry reads mGroup when it fires, so it uses this instance.
        mGroup = new HashSet<>();
        mGroup.add("1");
        setContentView(R.layout.activity_welcome);
        mMainPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator1 = (ImageView) findViewById(R.id.Indi1);
        mIndicator2 = (ImageView) findViewById(R.id.Indi2);
        mIndicator3 = (ImageView) findViewById(R.id.Indi3);

        mViewLists = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup page1 = (ViewGroup) inflater.inflate(R.layout.layout_welcome1, null);
        ViewGroup page2 = (ViewGroup) inflater.inflate(R.layout.layout_welcome2, null);
        ViewGroup page3 = (ViewGroup) inflater.inflate(R.layout.layout_welcome3, null);
        mViewLists.add(page1);
        mViewLists.add(page2);
        mViewLists.add(page3);
        // The button exists only on the third page, so it is found in page3 rather than in the
        // activity.
        mGoToAppBtn = (Button) page3.findViewById(R.id.GoToAppBtn);
        mGoToAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written before HomePageActivity starts, so the next SplashScreenActivity goes
                // straight to the home screen.
                signAppHasLaunched();
                Intent intent = new Intent(WelcomeActivity.this, HomePageActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mMainPager.setAdapter(new HomePagerAdapter(mViewLists));
        // Maps page positions 0 to 2 onto the three indicators, giving one the "on" drawable and
        // the other two "off"; any other position changes nothing.
        mMainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        mIndicator1.setBackgroundResource(R.drawable.oval_welcome_on);
                        mIndicator2.setBackgroundResource(R.drawable.oval_welcome_off);
                        mIndicator3.setBackgroundResource(R.drawable.oval_welcome_off);
                        break;
                    case 1:
                        mIndicator1.setBackgroundResource(R.drawable.oval_welcome_off);
                        mIndicator2.setBackgroundResource(R.drawable.oval_welcome_on);
                        mIndicator3.setBackgroundResource(R.drawable.oval_welcome_off);
                        break;
                    case 2:
                        mIndicator1.setBackgroundResource(R.drawable.oval_welcome_off);
                        mIndicator2.setBackgroundResource(R.drawable.oval_welcome_off);
                        mIndicator3.setBackgroundResource(R.drawable.oval_welcome_on);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An id that FormatUtils rejects is replaced by the string "null" as the alias.
        if (!FormatUtils.isStringValid(App.getInstance().getUserInfoEntity().getId())) {
            JPushInterface.setAliasAndTags(getApplicationContext(), "null",
                    mGroup, mAliasCallback);
        } else {
            JPushInterface.setAliasAndTags(getApplicationContext(), App.getInstance().getUserInfoEntity().getId(), mGroup,
                    mAliasCallback);

        }

    }

    private void signAppHasLaunched() {
        SharedPreferences sharedPreferences = getSharedPreferences("AppHasStarted", MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before the activity finishes.
        sharedPreferences.edit().putBoolean("Started", true).commit();
    }
}
