/*
 * Builds the result dialog shown after a coupon attempt. The four-argument constructor stores the
 * ticket type, success flag and result text and then builds the view. When the view is built, the
 * success flag decides whether the primary button shows and which image appears; on failure, a
 * shake coupon can get a different image from the other types. Both buttons pass the stored coupon
 * id to one listener that the caller supplies. The caller also wires the close button, so this
 * view never closes itself.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;

public class TicketDetailDialogView extends RelativeLayout {
    private Context mContext;
    /**
     * The ticket type, success flag and result text are set only by the four-argument constructor,
     * so the other constructors build with 0, false and null: the primary button is hidden and the
     * failed image is shown.
     */
    private int mTicketType;
    private boolean mSuccess;
    private String mResultStr;

    private TextView mTitleTv;
    private Button mOtherBtn;
    private Button mPrimaryBtn;
    private ImageView mMainImg;
    private ImageButton mCloseBtn;
    private TicketDetailOperateListener mTicketDetailOperateListener;
    /**
     * Read only when a button is clicked, so it can be set at any time before the click; it is
     * passed as null if it is never set.
     */
    private String mCouponId;

    //1:固定；2：摇一摇；3：分享；4：签到
    public final static int COUPON_TYPE_NORMAL = 1;
    public final static int COUPON_TYPE_SHAKE = 2;
    public final static int COUPON_TYPE_SHARE = 3;
    public final static int COUPON_TYPE_SIGN = 4;

    public final static int RESULT_TYPE_SUCCESS = 0;
    public final static int RESULT_TYPE_FAILED = 2;


    public TicketDetailDialogView(Context context, int ticketType, boolean success, String resultStr){
        super(context);
        // These assignments must come before initView, because initView reads all three fields to
        // choose the title, button and image.
        mTicketType = ticketType;
        mResultStr = resultStr;
        mSuccess = success;
        initView(context);
    }

    public TicketDetailDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TicketDetailDialogView(Context context) {
        super(context);
        initView(context);
    }

    public void setCouponId(String couponId){
        mCouponId = couponId;
    }

    private void initView(Context context){
        mContext = context;
        // Passing this as the root attaches the layout's views to this RelativeLayout, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.dialog_ticket, this);
        //init UI
        mTitleTv = (TextView)findViewById(R.id.Title);
        mMainImg = (ImageView)findViewById(R.id.Img);
        mPrimaryBtn = (Button)findViewById(R.id.BtnPrimary);
        mOtherBtn = (Button)findViewById(R.id.BtnOther);
        mCloseBtn = (ImageButton)findViewById(R.id.CloseBtn);

        mOtherBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before a listener is set does nothing.
                if(mTicketDetailOperateListener!=null){
                    mTicketDetailOperateListener.onNegativeClicked(mCouponId);
                }
            }
        });
        mPrimaryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTicketDetailOperateListener!=null){
                    mTicketDetailOperateListener.onPositiveClicked(mCouponId);
                }
            }
        });
        mTitleTv.setText(mResultStr);
        if(mSuccess){
            mPrimaryBtn.setVisibility(VISIBLE);
            mMainImg.setImageResource(R.mipmap.dialog_drawable_success);
        }else{
            mPrimaryBtn.setVisibility(GONE);
            // For a shake coupon, only the exact text "咦，差一点哦" gets the normal image; any
            // other failure text gets the failed image. mResultStr must be non-null on this path.
            if(mTicketType==COUPON_TYPE_SHAKE){
                if(mResultStr.equals("咦，差一点哦")){
                    mMainImg.setImageResource(R.mipmap.dialog_drawable_normal);
                }else{
                    mMainImg.setImageResource(R.mipmap.dialog_drawable_failed);
                }
            }else{
                mMainImg.setImageResource(R.mipmap.dialog_drawable_failed);
            }
        }
    }

    /**
     * The close button has no behaviour of its own; only the listener passed here reacts to it.
     */
    public void setonCloseListener(OnClickListener onClickListener) {
        mCloseBtn.setOnClickListener(onClickListener);
    }

    public void setTicketDetailOperateListener(TicketDetailOperateListener ticketDetailOperateListener) {
        mTicketDetailOperateListener = ticketDetailOperateListener;
    }

    /**
     * true both hides the second button and stops it from taking clicks; false restores both.
     */
    public void setNoOtherBtn(boolean noNeed){
        if(noNeed){
            mOtherBtn.setVisibility(GONE);
            mOtherBtn.setClickable(false);
        }else{
            mOtherBtn.setVisibility(VISIBLE);
            mOtherBtn.setClickable(true);
        }
    }

    public interface TicketDetailOperateListener{
        void onPositiveClicked(String couponId);
        void onNegativeClicked(String couponId);
    }
}
