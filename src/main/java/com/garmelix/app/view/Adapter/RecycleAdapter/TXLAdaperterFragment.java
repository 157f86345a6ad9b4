/*
 * Binds TXLData contacts as rows of avatar and nickname. A click on a row reads the position from
 * the row's tag and calls the OnRecycleItem set through addRecycleItemListener, passing the
 * position and the list.
 */
package com.garmelix.app.view.Adapter.RecycleAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.until.TXLData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItem;

import java.util.ArrayList;

/**
 * 通讯录的适配器
 */
public class TXLAdaperterFragment extends RecyclerView.Adapter<TXLAdaperterFragment.MyViewHolder> {
    private Context context;
    private ArrayList<TXLData> list;
    private OnRecycleItem onRecycleItem;

    public TXLAdaperterFragment(Context context, ArrayList<TXLData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.txlryview_adperter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Glide loads the avatar on every bind, so a recycled row gets the image for its new
        // position.
        Glide.with(context).load(list.get(position).getAvatar()).into(holder.TXL_Tx);
        holder.TXL_Name.setText(list.get(position).getNickname());

        holder.Linenar.setOnClickListener(onClickListener);
        // The position tag is the only link between the shared click listener and the row it came
        // from.
        holder.Linenar.setTag(position);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This unboxes the position stored at bind time. onRecycleItem must be set before any
            // click, because it is called without a check.
            int pos = (int) view.getTag();
            onRecycleItem.TXLRecycleItemClick(view, pos, list);
        }
    };

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Any later call replaces the earlier callback.
     */
    public void addRecycleItemListener(OnRecycleItem onRecycleItem) {
        this.onRecycleItem = onRecycleItem;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView TXL_Tx;
        TextView TXL_Name;
        LinearLayout Linenar;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            TXL_Tx = itemView.findViewById(R.id.TXL_Tx);
            TXL_Name = itemView.findViewById(R.id.TXL_Name);
            Linenar = itemView.findViewById(R.id.Linenar);
        }
    }

}
