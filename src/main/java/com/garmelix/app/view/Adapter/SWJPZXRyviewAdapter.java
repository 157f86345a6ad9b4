/*
 * Binds a list of SWData to swjpzx_item rows with picture, name, brief, price per unit and sold
 * count. Three views per row, GM, LineDJ and LXKF, share one click listener, and each carries the
 * row position in its tag. The listener passes the clicked view, that position and the whole list
 * to OnRecycleItemListener.OnRecycleItemClick, so the receiver tells the three apart by the view
 * it gets.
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
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;

import java.util.ArrayList;

/**
 * 服务商品列表: 购买(GM), 查看(LineDJ), 联系客服(LXKF)
 */
public class SWJPZXRyviewAdapter extends RecyclerView.Adapter<SWJPZXRyviewAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<SWData> list;
    private OnRecycleItemListener onRecycleItemListener;

    public SWJPZXRyviewAdapter(Context context, ArrayList<SWData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.swjpzx_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SWData swData = list.get(position);
        // The sbtp drawable replaces a picture that fails to load.
        Glide.with(context).load(swData.getPicurl()).error(R.drawable.sbtp).into(holder.SW_Picture);
        holder.SW_Name.setText(swData.getName());
        holder.SW_Brief.setText(swData.getBrief());
        // retailprice "99" with unit "次" reads ￥99/次; a null unit is printed as the text null.
        holder.SW_Price.setText("￥" + swData.getRetailprice() + "/" + swData.getUnit());
        holder.SW_Sold.setText("已售" + swData.getSold());
        // Tags are rewritten on each bind so recycled views report their current row.
        for (View view : new View[]{holder.GM, holder.LineDJ, holder.LXKF}) {
            view.setOnClickListener(onClickListener);
            view.setTag(position);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener must be registered via addRecycleItemListener before the first tap; the
            // Integer tag is unboxed to int.
            onRecycleItemListener.OnRecycleItemClick(view, (int) view.getTag(), list);
        }
    };

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addRecycleItemListener(OnRecycleItemListener onRecycleItemListener) {
        this.onRecycleItemListener = onRecycleItemListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Typed as plain View since only clicks and tags are used on them.
         */
        View LineDJ, GM, LXKF;
        ImageView SW_Picture;
        TextView SW_Name, SW_Brief, SW_Price, SW_Sold;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            LineDJ = itemView.findViewById(R.id.LineDJ);
            GM = itemView.findViewById(R.id.GM);
            LXKF = itemView.findViewById(R.id.LXKF);
            SW_Picture = itemView.findViewById(R.id.SW_Picture);
            SW_Name = itemView.findViewById(R.id.SW_Name);
            SW_Brief = itemView.findViewById(R.id.SW_Brief);
            SW_Price = itemView.findViewById(R.id.SW_Price);
            SW_Sold = itemView.findViewById(R.id.SW_Sold);
        }
    }
}
