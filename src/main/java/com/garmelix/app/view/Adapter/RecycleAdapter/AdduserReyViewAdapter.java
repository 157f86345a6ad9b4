/*
 * Lists added users by name and mobile number. Each row's layout carries its position as a tag and
 * shares one click listener. That listener passes the position and the list to the callback set
 * through OnClik. The callback is declared inside the class, and it must be set before a row is
 * clicked.
 */
package com.garmelix.app.view.Adapter.RecycleAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.until.UntilData;
import com.garmelix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the other adapters in this package, this one uses its own nested callback type instead of
 * OnRecycleItemListener.
 */
public class AdduserReyViewAdapter extends RecyclerView.Adapter<AdduserReyViewAdapter.MyViewHolder> {
    private static final String TAG = "AdduserReyViewAdapter";
    private Context context;
    private ArrayList<UntilData> list;

    public AdduserReyViewAdapter(Context context, ArrayList<UntilData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adduseradapter, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.Name.setText(list.get(position).getName());
        holder.Textphone.setText(list.get(position).getMobile());
        // A single listener serves all rows, and it tells them apart only by the position tag set
        // next.
        holder.Linyout.setOnClickListener(onClickListener);
        holder.Linyout.setTag(position);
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
         * The callback is stored as a raw type, so the position always arrives as a boxed Integer
         * whatever T is declared as.
         */
        void UntilData(View view, T position, List<UntilData> list);
    }

    /**
     * 点击回调
     */
    OnRecycleItemEvent onRecycleItemEvent;

    /**
     * 设置点击回调
     *
     * @param onRecycleItemEvent 条目点击时调用的回调
     */
    public void OnClik(OnRecycleItemEvent onRecycleItemEvent) {
        // The last callback set replaces any earlier one.
        this.onRecycleItemEvent = onRecycleItemEvent;
    }

    /**
     * 条目点击事件，把位置和数据交给回调
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This reads the Integer set in onBindViewHolder. A tap on the second row gives 1,
            // which is passed with the full list.
            int position = (int) view.getTag();
            onRecycleItemEvent.UntilData(view, position, list);
        }
    };


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView Name;
        TextView Textphone;
        LinearLayout Linyout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            Name = itemView.findViewById(R.id.name);
            Textphone = itemView.findViewById(R.id.Textphone);
            Linyout = itemView.findViewById(R.id.Linyout);
        }
    }
}
