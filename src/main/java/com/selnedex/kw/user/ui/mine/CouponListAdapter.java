/*
 * Binds a list of coupons to rows. Each row shows a title, a state label worked out from the end
 * time and status, an expiry text and a picture loaded with Universal Image Loader. Each row also
 * hands its coupon to a CouponOperateBtn together with the status listener. Tapping a row opens
 * TicketDetailActivity. The adapter reads the caller's list directly, so changes to that list must
 * be followed by a RecyclerView notify call.
 */
package com.selnedex.kw.user.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.CouponListEntity;
import com.selnedex.kw.user.ui.customWidget.CouponOperateBtn;
import com.selnedex.kw.user.ui.homepage.TicketDetailActivity;

import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private LayoutInflater inflater;
    private List<CouponListEntity > datas;
    /**
     * Built once and shared by every row. default_list_icon is shown while loading, on failure and
     * for an empty URI. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so each cached
     * bitmap takes half the memory.
     */
    private DisplayImageOptions options;

    /**
     * May be null. It is passed on to each row's CouponOperateBtn at bind time, so a listener set
     * later reaches only rows bound after that.
     */
    private StatusBtnClickListener listener;

    public void setListener(StatusBtnClickListener listener) {
        this.listener = listener;
    }

    public CouponListAdapter(Context context, List<CouponListEntity> data) {
        this.mContext = context;
        inflater= LayoutInflater.from(context);
        datas=data;
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_list_icon) // 设置图片下载期间显示的图片
                .showImageOnFail(R.mipmap.default_list_icon) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.default_list_icon) // 设置图片Uri为空的时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();// 创建配置过的DisplayImageOption对象
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder Holder, final int position) {
        ChildViewHolder holder=(ChildViewHolder)Holder;
        // The position is captured when the row is bound. The extra named CouponId carries the
        // entity's category id, so the detail screen must read that key.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TicketDetailActivity.class);
                intent.putExtra("CouponId", datas.get(position).getCategoryId());
                mContext.startActivity(intent);
            }
        });
        holder.titleTv.setText(datas.get(position).getTitle());

        // Expiry is checked first, so an expired coupon reads 已过期 even when its state is "2". For
        // example, with an end time of 1000 ms and a current time of 2000 ms the row is expired.
        // The test is strictly greater, so at exactly the end time the coupon is not yet expired.
        // A state of "2" means used, and any other value means waiting to be used. A null state
        // throws NullPointerException.
        long currentTime = System.currentTimeMillis();

        if (currentTime > datas.get(position).getOriginalEndTime())
        {
            holder.stateTv.setText("已过期");
        }
        else if (datas.get(position).getOriginState().equals("2"))
        {
            holder.stateTv.setText("已使用");
        }
        else
        {
            holder.stateTv.setText("待使用");
        }
        holder.expireTimeTv.setText(datas.get(position).getExpiredTime());
        // Loads asynchronously; the placeholder from options fills the view until the picture
        // arrives or the load fails.
        ImageLoader.getInstance().displayImage(datas.get(position).getPicUrl(), holder.picIv, options);

        // Rebinds the button on every bind, so a recycled holder never keeps the previous coupon
        // or listener.
        holder.operateBtn.setCouponInfo(datas.get(position), listener, holder);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the root's layout_ attributes in item_coupon_list are not
        // applied, and the row gets RecyclerView's default layout params.
        View view=inflater.inflate(R.layout.item_coupon_list,null);
        return new ChildViewHolder(view);
    }
    /**
     * Looks up each child view once per holder, so binding does no findViewById calls.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView titleTv;
        public TextView stateTv;
        public CouponOperateBtn operateBtn;
        public ImageView picIv;
        public TextView expireTimeTv;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.mainView);
            titleTv = (TextView) itemView.findViewById(R.id.Title);
            stateTv = (TextView) itemView.findViewById(R.id.state);
            operateBtn = (CouponOperateBtn) itemView.findViewById(R.id.operateBtn);
            picIv = (ImageView) itemView.findViewById(R.id.CouponPic);
            expireTimeTv = (TextView) itemView.findViewById(R.id.expireTimeTv);
        }
    }

    public interface RecyclerClickListener
    {
        void onItemClicked(CouponListEntity data);
    }

    /**
     * Implemented by the screen and delivered through CouponOperateBtn together with the coupon
     * that was tapped.
     */
    public interface StatusBtnClickListener
    {
        void onStatusBtnClicked(CouponListEntity data);
    }
}
