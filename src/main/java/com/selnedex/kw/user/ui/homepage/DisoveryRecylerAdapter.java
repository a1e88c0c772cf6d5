/*
 * Feeds discovery entries to a RecyclerView, one row per entry. Each row shows the title, balance,
 * visit count and merchant name, a distance and a merchant picture loaded through ImageLoader. A
 * tap on a row passes its entry to the caller's listener. The adapter keeps the list it is given,
 * so the caller changes that same list and then notifies the adapter.
 */
package com.selnedex.kw.user.ui.homepage;

import android.content.Context;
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
import com.selnedex.kw.user.entity.DiscoveryListEntity;
import com.selnedex.kw.user.utils.FormatUtils;

import java.util.List;

public class DisoveryRecylerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DiscoveryListEntity> datas;
    private LayoutInflater inflater;
    private MainItemClickListener mainItemClickListener;
    private DisplayImageOptions options;
    private Context mContext;

    public DisoveryRecylerAdapter(Context context, List<DiscoveryListEntity> datas) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
        // The default list icon shows while the image loads, when it fails and when the URL is
        // empty. Images are cached in memory and on disk, and RGB_565 stores each pixel in two
        // bytes instead of four.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_list_icon)
                .showImageOnFail(R.mipmap.default_list_icon)
                .showImageForEmptyUri(R.mipmap.default_list_icon).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // There is only one view type, and onCreateViewHolder always returns the nested
        // ChildViewHolder, so this cast always matches.
        ChildViewHolder viewHolder = (ChildViewHolder)holder;
        viewHolder.titleTv.setText(datas.get(position).getTitle());
        viewHolder.balanceTv.setText("剩余 " + datas.get(position).getBalance());
        viewHolder.visitCountTv.setText("查看人数 " + datas.get(position).getVisitCount());
        viewHolder.merchantNameTv.setText(datas.get(position).getMerName());
        // Range is taken as km. Above 1 it is formatted in km. Otherwise it is cut to whole tens
        // of metres, e.g. 0.456 → 456 → 450m, and exactly 1 gives 1000m.
        if(datas.get(position).getRange() > 1){
            viewHolder.distanceTv.setText(FormatUtils.toNormalDecimalFormat(datas.get(position).getRange()) + "km");
        }else{
            // Math.round comes before the cast, so 0.4567 km becomes 457 and then 450. A range of
            // 0 shows 0m.
            int distanceMeters = ((int) Math.round(datas.get(position).getRange() * 1000)) / 10 * 10;
            viewHolder.distanceTv.setText(distanceMeters + "m");
        }
        // The picture is set to 100 dp wide with its height left to the content, and limited to
        // 100 by 75 dp.
        ViewGroup.LayoutParams lp = viewHolder.picIv.getLayoutParams();
        lp.width = FormatUtils.dp2Px(mContext, 100);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.picIv.setLayoutParams(lp);
        viewHolder.picIv.setMaxWidth(FormatUtils.dp2Px(mContext, 100));
        viewHolder.picIv.setMaxHeight(FormatUtils.dp2Px(mContext,75));
        ImageLoader.getInstance().displayImage(datas.get(position).getMerPicUrl(), viewHolder.picIv, options);
        // The click uses the position captured when the row was bound.
        viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is not null-checked, so setMainItemClickListener must be called
                // before any row can be tapped.
                mainItemClickListener.onItemClicked(datas.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, and the RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.item_discovery_list, null);
        return new ChildViewHolder(view);
    }

    public void setMainItemClickListener(MainItemClickListener mainItemClickListener) {
        this.mainItemClickListener = mainItemClickListener;
    }

    public interface MainItemClickListener{
        void onItemClicked(DiscoveryListEntity entity);
    }

    /**
     * Like the package-level holder, but without the status button and start time and with a
     * distance field; it is an inner class, so each instance belongs to an adapter.
     */
    public class ChildViewHolder extends  RecyclerView.ViewHolder{
        public TextView titleTv;
        public TextView balanceTv;
        public TextView visitCountTv;
        public TextView merchantNameTv;
        public ImageView picIv;
        public View mainView;
        public TextView distanceTv;

        public ChildViewHolder(View itemView){
            super(itemView);
            titleTv = (TextView)itemView.findViewById(R.id.Title);
            balanceTv = (TextView)itemView.findViewById(R.id.balance);
            visitCountTv = (TextView)itemView.findViewById(R.id.visitCount);
            merchantNameTv = (TextView)itemView.findViewById(R.id.merchantName);
            picIv = (ImageView)itemView.findViewById(R.id.pic);
            mainView = itemView.findViewById(R.id.MainList);
            distanceTv = (TextView)itemView.findViewById(R.id.Distance);
        }

    }

}
