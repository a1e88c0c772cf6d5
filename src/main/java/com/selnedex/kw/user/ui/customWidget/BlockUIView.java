/*
 * Overlay that covers the screen while loading, showing either a rotating wait image or a failure
 * panel with a reload button. Callers use startBlockUI before a request, onFailed when it fails
 * and onDestroy when content is ready. The reload button re-enters the wait state and then runs
 * the listener given to setReloadListener.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnedex.kw.user.R;

public class BlockUIView extends RelativeLayout {

    private Context mContext;
    private ViewGroup mFailedView;
    private Button mReloadBtn;
    private ImageView mWaitView;
    private View.OnClickListener mReloadListener;

    public BlockUIView(Context context) {
        super(context);
        initView(context);
    }

    public BlockUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.widget_block_view, this);

        mWaitView = (ImageView) findViewById(R.id.WaitView);
        mReloadBtn = (Button) findViewById(R.id.ReloadButton);
        mFailedView = (ViewGroup) findViewById(R.id.FailedView);
        // Without a reload listener the button does nothing. The wait state is shown before the
        // listener runs, so its request starts behind the spinner.
        mReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mReloadListener != null) {
                    startBlockUI();
                    mReloadListener.onClick(view);
                }
            }
        });
    }

    public void setReloadListener(View.OnClickListener onClickListener) {
        this.mReloadListener = onClickListener;
    }

    /**
     * The rotate animation is reloaded on every call and given a linear interpolator, so the spin
     * keeps a constant speed.
     */
    public void startBlockUI() {
        this.setVisibility(View.VISIBLE);
        mFailedView.setVisibility(View.INVISIBLE);
        mWaitView.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
            mWaitView.startAnimation(operatingAnim);
        }
    }

    /**
     * Clearing the animation stops the spin started by startBlockUI. The overlay itself stays
     * visible, so the failure panel keeps covering the content.
     */
    public void onFailed() {
        this.setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.INVISIBLE);
        mFailedView.setVisibility(View.VISIBLE);
        mWaitView.clearAnimation();
    }

    /**
     * Hides the overlay entirely; startBlockUI or onFailed shows it again.
     */
    public void onDestroy() {
        mFailedView.setVisibility(View.INVISIBLE);
        mWaitView.clearAnimation();
        this.setVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);
    }
}
