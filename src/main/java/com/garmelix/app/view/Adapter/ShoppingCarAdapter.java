/*
 * Binds a list of GWCData to shopping_car_item rows with picture, name, price, quantity and a
 * selection box. The select box and the add and subtract views share one listener, and each
 * carries the row position in its tag. A tap sends the view, that position and the whole list to
 * OnRecycleItemListener.GWCOnRecycleItemClick. The adapter itself changes no quantity or
 * selection: the receiver must update the GWCData and rebind the row.
 */
package com.garmelix.app.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.R;

import java.util.ArrayList;

/**
 * 购物车: 选中(iv_select), 加(iv_edit_add), 减(iv_edit_subtract)
 */
public class ShoppingCarAdapter extends RecyclerView.Adapter<ShoppingCarAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<GWCData> list;
    private OnRecycleItemListener onRecycleItemListener;

    public ShoppingCarAdapter(Context context, ArrayList<GWCData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.shopping_car_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        GWCData gwcData = list.get(position);
        // The sbtp drawable replaces a picture that fails to load.
        Glide.with(context).load(gwcData.getPicurl()).error(R.drawable.sbtp).into(holder.GWC_Picture);
        holder.GWC_Name.setText(gwcData.getGoodsName());
        holder.GWC_Price.setText("￥" + gwcData.getPrice());
        holder.GWC_Number.setText(gwcData.getNumber());
        // A tap toggles the box on screen before the listener runs; the next bind sets it back
        // from isSelect(), so the model must be updated to keep the change.
        holder.iv_select.setChecked(gwcData.isSelect());
        for (View view : new View[]{holder.iv_select, holder.iv_edit_add, holder.iv_edit_subtract}) {
            view.setOnClickListener(onClickListener);
            // Rewritten on each bind so a recycled row reports its current position.
            view.setTag(position);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs addRecycleItemListener before the first tap; the tag is unboxed to int.
            onRecycleItemListener.GWCOnRecycleItemClick(view, (int) view.getTag(), list);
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
        CheckBox iv_select;
        View iv_edit_add, iv_edit_subtract;
        ImageView GWC_Picture;
        TextView GWC_Name, GWC_Price, GWC_Number;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_select = itemView.findViewById(R.id.iv_select);
            iv_edit_add = itemView.findViewById(R.id.iv_edit_add);
            iv_edit_subtract = itemView.findViewById(R.id.iv_edit_subtract);
            GWC_Picture = itemView.findViewById(R.id.GWC_Picture);
            GWC_Name = itemView.findViewById(R.id.GWC_Name);
            GWC_Price = itemView.findViewById(R.id.GWC_Price);
            GWC_Number = itemView.findViewById(R.id.GWC_Number);
        }
    }
}
