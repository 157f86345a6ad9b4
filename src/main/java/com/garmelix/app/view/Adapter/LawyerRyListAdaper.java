/*
 * Binds a list of LSData to lawyer_item rows: an avatar loaded by Glide, name, years, address,
 * counts and an optional price line. The TPZX and IPhone views of each row carry the row position
 * in their tag and share one listener. That listener reports the clicked view, the position and
 * the whole list to an OnRecycleItemListener's LSOnRecycleItemClick, so the receiver tells the two
 * buttons apart by the view, not by the position.
 */
package com.garmelix.app.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.R;

import java.util.ArrayList;

/**
 * 专业人员列表: 图文咨询(TPZX)和电话咨询(IPhone)
 */
public class LawyerRyListAdaper extends RecyclerView.Adapter<LawyerRyListAdaper.MyViewHolder> {
    private Context context;
    private ArrayList<LSData> list;
    private OnRecycleItemListener onRecycleItemListener;

    public LawyerRyListAdaper(Context context, ArrayList<LSData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.lawyer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LSData lsData = list.get(position);
        // Shows the head drawable when loading the avatar fails.
        Glide.with(context).load(lsData.getAvatarUrl()).error(R.drawable.head).into(holder.LS_Avatar);
        holder.LS_Name.setText(lsData.getName());
        holder.LS_Years.setText(lsData.getJobAge() + "年");
        holder.LS_Address.setText(lsData.getAddress());
        // Counts stay text; consultationcase "120" and praise "98" give 咨询120次 好评98次.
        holder.LS_Cases.setText("咨询" + lsData.getConsultationcase() + "次 好评" + lsData.getPraise() + "次");
        // 价格: 只有咨询列表给出
        holder.LS_Prices.setVisibility(lsData.getGraphicprice() == null ? View.GONE : View.VISIBLE);
        // The text is set even while hidden; with prices 30, 50 and 80 it reads 图文￥30 电话￥50 视频￥80.
        holder.LS_Prices.setText("图文￥" + lsData.getGraphicprice() + " 电话￥" + lsData.getPhoneprice() + " 视频￥" + lsData.getVideoprice());
        holder.TPZX.setOnClickListener(onClickListener);
        holder.TPZX.setTag(position);
        holder.IPhone.setOnClickListener(onClickListener);
        holder.IPhone.setTag(position);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is unboxed to int; the listener has to be registered through the method
            // below before the first tap.
            onRecycleItemListener.LSOnRecycleItemClick(view, (int) view.getTag(), list);
        }
    };

    @Override
    public int getItemCount() {
        return list.size();
    }

    // 设置点击回调
    public void LSOnRecycleItemClick(OnRecycleItemListener onRecycleItemListener) {
        this.onRecycleItemListener = onRecycleItemListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView LS_Avatar;
        TextView LS_Name, LS_Years, LS_Address, LS_Cases, LS_Prices, TPZX, IPhone;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            LS_Avatar = itemView.findViewById(R.id.LS_Avatar);
            LS_Name = itemView.findViewById(R.id.LS_Name);
            LS_Years = itemView.findViewById(R.id.LS_Years);
            LS_Address = itemView.findViewById(R.id.LS_Address);
            LS_Cases = itemView.findViewById(R.id.LS_Cases);
            LS_Prices = itemView.findViewById(R.id.LS_Prices);
            TPZX = itemView.findViewById(R.id.TPZX);
            IPhone = itemView.findViewById(R.id.IPhone);
        }
    }
}
