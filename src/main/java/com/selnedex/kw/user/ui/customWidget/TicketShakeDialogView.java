/*
 * Shows a shake prompt whose phone image plays a shake animation when startShake is called.
 * onResult tells the caller's listener that a result has arrived and then stops the animation. The
 * caller wires the close button.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnedex.kw.user.R;

public class TicketShakeDialogView extends RelativeLayout{
    private ImageButton mCloseBtn;
    private ImageView mPhoneView;
    private Context mContext;
    private OnResultListener mOnResultListener;

    public TicketShakeDialogView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TicketShakeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.dialog_ticket_shake, this);
        mCloseBtn = (ImageButton)findViewById(R.id.CloseBtn);
        mPhoneView = (ImageView)findViewById(R.id.PhoneImg);
    }

    public void setonCloseListener(OnClickListener onClickListener){
        mCloseBtn.setOnClickListener(onClickListener);
    }

    public void setOnResultListener(OnResultListener onResultListener){
        mOnResultListener = onResultListener;
    }

    public void startShake(){
        // The animation is loaded fresh on each call, so repeated calls restart the shake from the
        // beginning.
        Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.ani_shake);
        shakeAnim.reset();//控件动画执行前设置
        shakeAnim.setFillAfter(true);//让控件保持在动起来后的状态，不过还原，动画执行完成之后，也保持控件现在的位置
        mPhoneView.startAnimation(shakeAnim);
    }

    private void stopShaking(){
        // Clearing the animation also drops the fill-after state, so the image goes back to its
        // laid-out position.
        mPhoneView.clearAnimation();
    }

    public void onResult(){
        // The listener is called without a null check, so setOnResultListener must run before
        // onResult. The caller hears of the result before the animation is cleared.
        mOnResultListener.onResult();
        stopShaking();
    }

    public interface OnResultListener{
        void onResult();
    }

}
