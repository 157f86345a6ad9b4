/*
 * Binds a list of UntilData to search_item rows that show only the name. Tapping a name sends the
 * tapped view, the row position kept in its tag and the whole list to the OnRecycleItemEvent
 * registered through addRecycleItemListener.
 */
package com.garmelix.app.view.Adapter.RecycleAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;

import java.util.ArrayList;

/**
 * 搜索结果: 每行一个商品或合同的名字
 */
public class AdapterReySearchView extends RecyclerView.Adapter<AdapterReySearchView.MyViewHolder> {
    private Context context;
    private ArrayList<UntilData> list;
    private OnRecycleItemEvent onRecycleItemEvent;

    public AdapterReySearchView(Context context, ArrayList<UntilData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.Name.setText(list.get(position).getName());
        holder.Name.setOnClickListener(onClickListener);
        // Rewritten on every bind so a recycled holder reports its current row, not the one it was
        // created for.
        holder.Name.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 条目点击回调接口
     */
    public interface OnRecycleItemEvent<T> {
        /**
         * Receives the tapped view, its row position, an Integer in practice, and the adapter's
         * own list, so list.get(position) gives the chosen entry.
         */
        void UntilData(View v, T position, ArrayList<UntilData> list);
    }

    public void addRecycleItemListener(OnRecycleItemEvent onRecycleItemEvent) {
        this.onRecycleItemEvent = onRecycleItemEvent;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs addRecycleItemListener to have run before the first tap.
            onRecycleItemEvent.UntilData(view, (int) view.getTag(), list);
        }
    };

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView Name;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            Name = itemView.findViewById(R.id.Name);
        }
    }
}
