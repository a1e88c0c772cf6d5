/*
 * Holds the views of one coupon list row, found once when the holder is made so that binding can
 * set them directly. The adapter in this package declares its own nested ChildViewHolder and casts
 * to that one.
 */
package com.selnedex.kw.user.ui.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.customWidget.CouponOperatorButton;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public TextView balanceTv;
    public TextView visitCountTv;
    public TextView merchantNameTv;
    public TextView startTimeTv;
    public ImageView picIv;
    public View mainView;
    public TextView titleTv;
    public CouponOperatorButton statusBtn;

    public ChildViewHolder(View itemView){
        super(itemView);
        titleTv = (TextView)itemView.findViewById(R.id.Title);
        balanceTv = (TextView)itemView.findViewById(R.id.balance);
        visitCountTv = (TextView)itemView.findViewById(R.id.visitCount);
        merchantNameTv = (TextView)itemView.findViewById(R.id.merchantName);
        // The view with this id must be a CouponOperatorButton, or the cast throws when the holder
        // is built.
        statusBtn = (CouponOperatorButton)itemView.findViewById(R.id.statusBtn);
        startTimeTv = (TextView)itemView.findViewById(R.id.StartTimeTv);
        picIv = (ImageView)itemView.findViewById(R.id.pic);
        mainView = itemView.findViewById(R.id.MainList);

    }

}
