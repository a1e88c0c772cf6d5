/*
 * Binds a list of HomeListEntity items to item_home_list rows held in ChildViewHolder. Each row
 * shows the title, balance, visit count and merchant name, a countdown to the item's start time, a
 * status button and a picture loaded through Universal Image Loader. The countdown is measured
 * from currentTime, which is set in the constructor or through setCurrentTime, not read from the
 * clock at bind time. A click on a row goes to the RecyclerClickListener, and the status button
 * receives the StatusBtnClickListener through setCouponInfo.
 */
package com.selnedex.kw.user.ui.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.HomeListEntity;
import com.selnedex.kw.user.utils.FormatUtils;

import java.util.List;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, and getItemCount reads its size on every call, so changes to this list
     * show up after the adapter is notified.
     */
    private List<HomeListEntity> datas;
    private LayoutInflater inflater;
    private RecyclerClickListener listener;
    private StatusBtnClickListener statusBtnClicklistener;
    /**
     * The default icon is shown while loading, on failure and for an empty URI; images are cached
     * in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel.
     */
    private DisplayImageOptions options;
    /**
     * Reference time in milliseconds, compared with each item's start time to decide whether to
     * show the countdown.
     */
    private long currentTime;

    public void setMainViewClickListener(RecyclerClickListener listener) {
        this.listener = listener;
    }

    public void setStatusBtnClickListener(StatusBtnClickListener statusBtnClicklistener) {
        this.statusBtnClicklistener = statusBtnClicklistener;
    }

    public RecyclerAdapter(Context context, List<HomeListEntity> data, long currentTime) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        datas = data;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_list_icon)            // 设置图片下载期间显示的图片
                .showImageOnFail(R.mipmap.default_list_icon)       // 设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.default_list_icon)    // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.currentTime = currentTime;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ChildViewHolder holder = (ChildViewHolder) viewHolder;
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHomeItemClicked(datas.get(position));
            }
        });

        holder.titleTv.setText(datas.get(position).getTitle());
        holder.balanceTv.setText("剩余 " + datas.get(position).getBalance());
        holder.visitCountTv.setText("查看人数 " + datas.get(position).getVisitCount());
        holder.merchantNameTv.setText(datas.get(position).getMerName());
        Log.i("cuttentTime", "title=" + datas.get(position).getTitle() + "  ---------currentTime= " + FormatUtils.toFormatDate(currentTime, "yy:MM:dd HH:mm:ss") + "---------startTime=" + FormatUtils.toFormatDate(datas.get(position).getStartTime(), "yy:MM:dd HH:mm:ss"));

        // Items that have not started yet show a countdown split by PeriodType.dayTime, which has
        // no months or weeks, so days can go above 30. For example, a gap of 90061000 ms gives
        // "1:1:1:1", while 3723000 ms (under a day) gives "1:2:3"; the fields are not zero-padded.
        if (currentTime < datas.get(position).getStartTime()) {
            if (datas.get(position).getStartTime() - currentTime > 0) {
                Interval interval = new Interval(currentTime, datas.get(position).getStartTime());
                Period p = interval.toPeriod(PeriodType.dayTime());
                int days = p.getDays();
                int hours = p.getHours();
                int munites = p.getMinutes();
                int seconds = p.getSeconds();
                String countTimeStr;
                if (days > 0) {
                    countTimeStr = days + ":" + hours + ":" + munites + ":" + seconds;
                } else {
                    countTimeStr = hours + ":" + munites + ":" + seconds;
                }
                holder.startTimeTv.setText(countTimeStr);
                holder.startTimeTv.setVisibility(View.VISIBLE);
            }
        } else {
            // Items whose start time has passed (start time less than or equal to currentTime)
            // hide the countdown label.
            holder.startTimeTv.setVisibility(View.GONE);
        }
        holder.statusBtn.setCouponInfo(datas.get(position), statusBtnClicklistener, holder);

        // Width is fixed at 100dp and height wraps, capped at 100x75 dp, before the image is
        // requested, so the loader fits the picture into those bounds.
        ViewGroup.LayoutParams lp = holder.picIv.getLayoutParams();
        lp.width = FormatUtils.dp2Px(mContext, 100);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.picIv.setLayoutParams(lp);
        holder.picIv.setMaxWidth(FormatUtils.dp2Px(mContext, 100));
        holder.picIv.setMaxHeight(FormatUtils.dp2Px(mContext, 75));
        ImageLoader.getInstance().displayImage(datas.get(position).getPicUrl(), holder.picIv, options);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, and every holder created here is a ChildViewHolder, which
        // onBindViewHolder relies on.
        View view = inflater.inflate(R.layout.item_home_list, null);
        return new ChildViewHolder(view);
    }


    public void setListType(int listType) {
        this.listType = listType;
    }

    private int listType;

    /**
     * Receives the entity of a row that was tapped.
     */
    public interface RecyclerClickListener {
        void onHomeItemClicked(HomeListEntity couponInfo);
    }

    /**
     * Receives the entity and its holder when the row's status button is tapped.
     */
    public interface StatusBtnClickListener {
        void onHomeStatusBtnClicked(HomeListEntity couponInfo, ChildViewHolder holder);
    }

    /**
     * Replaces the reference time; rows that are already bound keep their countdown text until
     * they are bound again.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
