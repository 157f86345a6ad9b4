/*
 * Shows SWData items as rows with a name, price and description, each with a Chinese label prefix.
 * Every row's LinearLayout shares one click listener, and the row position is stored in that
 * view's tag. On a click the listener reads the tag back and passes the position and the whole
 * list to the OnRecycleItemListener set through addRecycleItemListener. That listener has to be
 * set before the first click.
 */
package com.garmelix.app.view.Adapter.RecycleAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;

import java.util.ArrayList;

public class AdaperGRSPFragment extends RecyclerView.Adapter<AdaperGRSPFragment.MyViewHolder> {
    private static final String TAG = "AdaperGRSPFragment";
    private Context context;
    private ArrayList<SWData> list;
    private OnRecycleItemListener listener;

    /**
     * The list reference is kept, not copied, so binding and getItemCount read whatever the
     * caller's list holds at that moment.
     */
    public AdaperGRSPFragment(Context context, ArrayList<SWData> list) {
        Log.d(TAG, "AdaperHomeFragment: ");
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adaper_grsp_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.GRSP_SP_Name.setText("商品名:" + list.get(position).getName());
        holder.GRSP_SP_JianGe.setText("价格￥:" + list.get(position).getRetailprice());
        holder.GRSP_SP_MiaoSu.setText("描述:" + list.get(position).getDetail());
        // All rows share one listener object, and the tag set next is the only thing that tells it
        // which row was tapped.
        holder.linear.setOnClickListener(onClickListener);
        holder.linear.setTag(position);
    }

    /**
     * This must be called before any row is clicked, because onClick calls the listener without
     * checking it.
     */
    public void addRecycleItemListener(OnRecycleItemListener listener) {
        this.listener = listener;
    }

    View.OnClickListener onClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the Integer position stored at bind time, which is unboxed here. A
            // click on row 3 gives pos 3 and hands list.get(3)'s list to the callback.
            int pos= (int) view.getTag();
            listener.OnRecycleItemClick(view,pos,list);
        }
    };

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The holder looks up its views once, so onBindViewHolder only sets text and tags.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView GRSP_SP_Name;
        TextView GRSP_SP_JianGe;
        TextView GRSP_SP_MiaoSu;
        LinearLayout linear;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            linear  = itemView.findViewById(R.id.linear);
            GRSP_SP_Name = itemView.findViewById(R.id.GRSP_SP_Name);
            GRSP_SP_JianGe = itemView.findViewById(R.id.GRSP_SP_JianGe);
            GRSP_SP_MiaoSu = itemView.findViewById(R.id.GRSP_SP_MiaoSu);
        }
    }
}
