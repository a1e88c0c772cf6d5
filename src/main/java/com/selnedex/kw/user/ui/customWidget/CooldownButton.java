/*
 * Button that, once startTimer is called, disables itself and counts down once per second using a
 * format string from XML, then restores its original text and colour. It registers itself as the
 * real click listener and forwards clicks to the listener given to setOnClickListener.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selnedex.kw.user.R;

import java.util.Timer;

public class CooldownButton extends Button implements View.OnClickListener {

    Color mTextColor;
    Context mContext;
    String mText;
    boolean mCountingDown = false;
    Handler mHandler = new Handler();
    String mFormatString;
    int mCooldown;
    int mElapsed;
    Timer mTimer;

    OnClickListener mOnClick;

    public CooldownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Attribute index 0 is the format string and index 1 the length in seconds, defaulting to
        // 30. The format receives one integer, for example "%ds".
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CooldownButton, 0, 0);

        try {
            // Raw format text from xml
            mFormatString = attributes.getString(0);
            // Cooldown length in seconds
            mCooldown = attributes.getInteger(1, 30);
        } finally {
            attributes.recycle();
        }

        super.setOnClickListener(this);
    }

    private void setCooldown(int cooldown) {
        mCooldown = cooldown;
    }

    private void setCooldownFormatString(String formatString) {
        mFormatString = formatString;
    }

    /**
     * Stores the listener instead of replacing this object, which the constructor installed
     * through super.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        mOnClick = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnClick != null) {
            mOnClick.onClick(v);
        }
    }

    /**
     * Saves the current label for restoreState; the first tick runs at once.
     */
    public void startTimer() {
        mElapsed = 0;
        mText = getText().toString();
        switchToCountingState();
        onCooldownButtonUpdate();
    }

    /**
     * With mCooldown 30, the first tick sets mElapsed to 1 and shows 29. Each later tick, one
     * second apart, lowers the number, and when mElapsed reaches 30, 29 seconds after start, the
     * button is restored. A cooldown of 1 or less restores immediately.
     */
    private void onCooldownButtonUpdate() {
        mElapsed++;

        if (mElapsed >= mCooldown) {
            restoreState();
        } else {

            String text = String.format(mFormatString, mCooldown - mElapsed);
            setText(text);

            // Update again after 1 second
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            onCooldownButtonUpdate();
        }
    };

    /**
     * Also removes any pending tick, so calling it early ends the countdown.
     */
    public void restoreState() {
        if(mText != null && !mText.equals("")) {
            setText(mText);
        }
        setClickable(true);
        setTextColor(mContext.getResources().getColor(R.color.colorNormalTitle));
        mElapsed = 0;
        mCountingDown = false;
        mHandler.removeCallbacks(mRunnable);
    }

    private void switchToCountingState() {
        mElapsed = 0;
        mCountingDown = true;
        setClickable(false);
        setTextColor(mContext.getResources().getColor(R.color.textInvalid));
    }
}
