/*
 * Binds a list of messages to rows. Each row shows a title, a content preview and a creation time
 * relative to now, plus an unread marker when the status is "0". A tap on a row goes to the
 * listener with the message and its position. If no listener is set, the tap is ignored. The
 * adapter reads the caller's list directly, so list changes need a RecyclerView notify call.
 */
package com.selnedex.kw.user.ui.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.MessageEntity;
import com.selnedex.kw.user.ui.customWidget.CircleImageView;
import com.selnedex.kw.user.utils.DateUtils;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<MessageEntity> datas;

    /**
     * Null until setListener is called. Rows that are tapped while it is null do nothing.
     */
    private RecyclerClickListener listener;

    public void setListener(RecyclerClickListener listener) {
        this.listener = listener;
    }

    public MessageListAdapter(Context context, List<MessageEntity> data) {
        inflater= LayoutInflater.from(context);
        datas=data;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder Holder, final int position) {
        ChildViewHolder holder=(ChildViewHolder)Holder;
        // The position is captured when the row is bound and passed to the listener along with the
        // entity at that position.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                {
                    listener.onItemClicked(datas.get(position), position);
                }
            }
        });
        holder.titleTv.setText(datas.get(position).getTitle());
        holder.subTitleTv.setText(datas.get(position).getContent());
        // The time text is computed once at bind time, so it stays the same until the row is bound
        // again.
        holder.intervalTv.setText(
                DateUtils.toMessagePeriodFormat
                        (
                                datas.get(position).getInterval(),
                                System.currentTimeMillis()
                        )
        );
        // Both branches set the visibility, so a recycled row never keeps the marker from its
        // previous message. Status "0" shows the marker, and any other value hides it. A null
        // status throws NullPointerException.
        if (datas.get(position).getStatus().equals("0"))
        {
            holder.statusImg.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.statusImg.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the root's layout_ attributes in item_my_message are not applied.
        View view=inflater.inflate(R.layout.item_my_message,null);
        return new ChildViewHolder(view);
    }

    private class ChildViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView titleTv;
        public TextView subTitleTv;
        public TextView intervalTv;
        public CircleImageView picIv;
        public ImageView statusImg;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.content);
            titleTv = (TextView) itemView.findViewById(R.id.Title);
            subTitleTv = (TextView) itemView.findViewById(R.id.SubTitle);
            intervalTv = (TextView) itemView.findViewById(R.id.Interval);
            picIv = (CircleImageView) itemView.findViewById(R.id.Pic);
            statusImg = (ImageView) itemView.findViewById(R.id.StatusImg);
        }
    }

    /**
     * The position is passed along with the message so the caller can refer to the same row in its
     * list.
     */
    public interface RecyclerClickListener
    {
        void onItemClicked(MessageEntity data, int position);
    }


}
