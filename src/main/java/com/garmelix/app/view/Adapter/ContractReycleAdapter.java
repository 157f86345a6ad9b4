/*
 * Binds a list of HTData to contract_item rows showing name, price and description. The list is
 * held by reference, so the caller's changes appear after a notify call. One shared click listener
 * serves all rows: each bind stores the row position in HT_Adapter_QB's tag, and a click passes
 * that position with the whole list to the registered OnRecycleItem.
 */
package com.garmelix.app.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.until.HTData;
import com.garmelix.app.R;

import java.util.ArrayList;

/**
 * 合同列表: 签合同(HT_Adapter_QB)
 */
public class ContractReycleAdapter extends RecyclerView.Adapter<ContractReycleAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<HTData> list;
    private OnRecycleItem onRecycleItem;

    public ContractReycleAdapter(Context context, ArrayList<HTData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.contract_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HTData htData = list.get(position);
        holder.HT_Name.setText(htData.getName());
        // Price stays text; "120" is shown as ￥120.
        holder.HT_Price.setText("￥" + htData.getPrice());
        holder.HT_Desc.setText(htData.getDesc());
        holder.HT_Adapter_QB.setOnClickListener(onClickListener);
        // Set on every bind because holders are recycled; without it a reused row would report the
        // position it was first bound to.
        holder.HT_Adapter_QB.setTag(position);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes the Integer tag; addRecycleItemListener must have run before the first
            // click, since the field is called directly.
            onRecycleItem.ContractRecycleItemClick(view, (int) view.getTag(), list);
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
        TextView HT_Name, HT_Price, HT_Desc, HT_Adapter_QB;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            HT_Name = itemView.findViewById(R.id.HT_Name);
            HT_Price = itemView.findViewById(R.id.HT_Price);
            HT_Desc = itemView.findViewById(R.id.HT_Desc);
            HT_Adapter_QB = itemView.findViewById(R.id.HT_Adapter_QB);
        }
    }
}
