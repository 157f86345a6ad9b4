/*
 * Binds a list of TXLData to information_item rows showing nickname, last time and unread count,
 * holding the list by reference. Each bind writes the row position into the Linerout tag, and the
 * one shared listener reads it back on click and hands it, with the whole list, to the
 * OnRecycleItem set through addRecycleItemListener.
 */
package com.garmelix.app.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.until.TXLData;
import com.garmelix.app.R;

import java.util.ArrayList;

/**
 * 消息列表: 每个会话一行
 */
public class InformationRecyleAdaperter extends RecyclerView.Adapter<InformationRecyleAdaperter.MyViewHolder> {
    private Context context;
    private ArrayList<TXLData> list;
    private OnRecycleItem onRecycleItem;

    public InformationRecyleAdaperter(Context context, ArrayList<TXLData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.information_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        TXLData txlData = list.get(position);
        holder.Info_Name.setText(txlData.getNickname());
        holder.Info_Time.setText(txlData.getLasttime());
        holder.Info_Unread.setText(txlData.getUnread());
        // Visibility is set both ways on each bind, because a recycled holder keeps its last
        // state; unread "0" hides the badge and "3" shows it.
        holder.Info_Unread.setVisibility("0".equals(txlData.getUnread()) ? View.GONE : View.VISIBLE);
        // 位置放在 tag 里, 所有行共用一个监听
        holder.Linerout.setOnClickListener(onClickListener);
        holder.Linerout.setTag(position);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener must be registered before rows can be tapped; the tag is unboxed from
            // Integer to int.
            onRecycleItem.TXLRecycleItemClick(view, (int) view.getTag(), list);
        }
    };

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addRecycleItemListener(OnRecycleItem onRecycleItem) {
        this.onRecycleItem = onRecycleItem;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row container that receives the click; in this code the text views get no listener of
         * their own.
         */
        LinearLayout Linerout;
        TextView Info_Name, Info_Time, Info_Unread;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            Linerout = itemView.findViewById(R.id.Linerout);
            Info_Name = itemView.findViewById(R.id.Info_Name);
            Info_Time = itemView.findViewById(R.id.Info_Time);
            Info_Unread = itemView.findViewById(R.id.Info_Unread);
        }
    }
}
