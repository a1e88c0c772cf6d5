/*
 * Button that toggles between password and verification-code login. Each click switches to the
 * other way, relabels itself to offer the opposite choice and reports the new way to the listener.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selnedex.kw.user.R;

public class ButtonLoginWay extends Button {

    public static final int LOGIN_WAY_PASSWORD = 1;
    public static final int LOGIN_WAY_VERIFYCODE = 2;
    /**
     * Starts at password login, so the first click switches to verification code.
     */
    private int mLoginWay = LOGIN_WAY_PASSWORD;
    private OnLoginWayBtnClickedListener mListener;

    public ButtonLoginWay(Context context) {
        super(context);
        initView(context);
    }

    public ButtonLoginWay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(mLoginWay) {
                    case LOGIN_WAY_PASSWORD:
                        onSelectLoginWay(LOGIN_WAY_VERIFYCODE);
                        break;
                    case LOGIN_WAY_VERIFYCODE:
                        onSelectLoginWay(LOGIN_WAY_PASSWORD);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Must be set before the first click or any onSelectLoginWay call, because onSelectLoginWay
     * calls the listener without a null check.
     */
    public void setListener(OnLoginWayBtnClickedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Can be called directly to force a way. The label names the alternative: selecting
     * LOGIN_WAY_PASSWORD shows the verify-code text. Any other value changes nothing.
     */
    public void onSelectLoginWay(int way) {
        switch(way) {
            case LOGIN_WAY_PASSWORD:
                setText(R.string.LoginByVerifyCode);
                mListener.onLoginWayBtnClicked(LOGIN_WAY_PASSWORD);
                mLoginWay = LOGIN_WAY_PASSWORD;
                break;
            case LOGIN_WAY_VERIFYCODE:
                setText(R.string.LoginByPassword);
                mListener.onLoginWayBtnClicked(LOGIN_WAY_VERIFYCODE);
                mLoginWay = LOGIN_WAY_VERIFYCODE;
                break;
            default:
                break;
        }
    }

    public interface OnLoginWayBtnClickedListener {
        void onLoginWayBtnClicked(int way);
    }
}
