/*
 * Shows a switch that turns JPush notifications on or off, starting from
 * JPushInterface.isPushStopped. Toggling the switch only updates the hint text and
 * currentPushConfig. The push service itself changes only when the toolbar back button finds a
 * difference from the state captured at startup and the user confirms the save dialog.
 */
package com.selnedex.kw.user.ui.config;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.kyleduo.switchbutton.SwitchButton;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.CommonSelectDialogView;
import com.selnedex.kw.user.utils.DialogUtils;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送管理界面
 */
public class PushManageActivity extends BaseCustomToolbarActivity{
    private SwitchButton mPushSwitchButton;
    /**
     * Captured once at startup and never changed afterwards; it is the baseline the back button
     * compares against.
     */
    private boolean isReceivePushMessage; // 当前是否接收推送
    private boolean currentPushConfig; // 用户选择的新的推送配置
    private TextView mPushHintTv;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mPushSwitchButton = (SwitchButton) findViewById(R.id.PushSwitchButton);
        mPushHintTv = (TextView) findViewById(R.id.PushHintTv);
        // 初始化UI
        isReceivePushMessage = !JPushInterface.isPushStopped(this);
        // Starting equal to the baseline means leaving without toggling closes the screen
        // directly.
        currentPushConfig = isReceivePushMessage;
        if(isReceivePushMessage){
            mPushHintTv.setText(R.string.PushResume);
        } else {
            mPushHintTv.setText(R.string.PushStop);
        }
        // The switch is set before its listener is attached, so this initial value does not run
        // onPushConfigChanged.
        mPushSwitchButton.setChecked(isReceivePushMessage);
        //设置监听器
        mPushSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentPushConfig = isChecked;
                onPushConfigChanged(isChecked);
            }
        });
    }
    /**
     * Updates only the hint text; it never calls JPushInterface.
     */
    private void onPushConfigChanged(boolean newConfig){
            if(newConfig){
                mPushHintTv.setText(R.string.PushResume);
            } else {
                mPushHintTv.setText(R.string.PushStop);
            }
    }
    @Override
    protected int customMainContentRes() {
        return R.layout.activity_push_manage;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_push_manage;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling off and then on again brings the two values back to equal, so no dialog
                // appears and nothing is applied.
                if (currentPushConfig == isReceivePushMessage) { // 配置无变化，则直接退出
                    finish();
                } else {
                    toUserConfigChanged();
                }
            }
        });
    }

    /**
     * 点击返回时，用户配置有变化，则提示用户是否保存
     */
    private void toUserConfigChanged() {
        CommonSelectDialogView dialogView = DialogUtils.createCommonSelectDialog(this,
                "配置有变化，是否保存？");
        dialogView.setOnPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfigAndFinish();
            }
        });
        dialogView.setOnNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void saveConfigAndFinish(){
        // Applies currentPushConfig through resumePush or stopPush before the screen closes.
        if (currentPushConfig) { // 开启推送
            JPushInterface.resumePush(this);
        } else { //停止推送
            JPushInterface.stopPush(this);
        }
        finish();
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {

    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }
}
