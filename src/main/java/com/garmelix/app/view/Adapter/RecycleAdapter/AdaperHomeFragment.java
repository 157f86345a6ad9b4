/*
 * Builds home product cards from SWData. Each card shows either a picture loaded by Glide or a
 * video with a frame taken from the same picurl. For video rows, a worker thread fetches the frame
 * through PhotoVideo.getNetVideoBitmap. Back on the view's thread, Home_SPTP's tag is compared
 * with the URL, so a recycled holder does not get another row's frame. Clicks on the card area go
 * to an OnRecycleItemListener with the position read from the tag. That listener must be set
 * through addRecycleItemListener before a click.
 */
package com.garmelix.app.view.Adapter.RecycleAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelix.app.Moudle.until.PhotoVideo;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;

import java.util.ArrayList;

public class AdaperHomeFragment extends RecyclerView.Adapter<AdaperHomeFragment.MyViewHolder> {
    private static final String TAG = "AdaperHomeFragment";
    private Context context;
    private ArrayList<SWData> list;
    private OnRecycleItemListener listener;

    public AdaperHomeFragment(Context context, ArrayList<SWData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.homerecyle_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The match is exact and case-sensitive. Any type other than "VIDEO" falls to the image
        // branch, and getType must not return null here.
        if (list.get(position).getType().equals("VIDEO")) {
            holder.SP_video.setVisibility(View.VISIBLE);
            holder.SP_video.setVideoURI(Uri.parse(list.get(position).getPicurl()));//设置视频文件地址
            // The same picurl is used both as the video URI and as the source for the Bitmap that
            // Glide shows in Home_SPTP. The frame is fetched off the UI thread and shown only if the
            // holder still shows this video.
            final String video = list.get(position).getPicurl();
            holder.Home_SPTP.setTag(video);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bts = PhotoVideo.getNetVideoBitmap(video);
                    // The bitmap is handed back through post so that Glide and the ImageView are
                    // touched on the thread that owns the view, not on the worker thread.
                    holder.Home_SPTP.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the holder was rebound before the frame arrived, the tag now
                            // holds another URL or null, so a late bitmap from the older row is
                            // dropped.
                            if (video.equals(holder.Home_SPTP.getTag())) {
                                Glide.with(context).load(bts).into(holder.Home_SPTP);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Clearing the tag makes any frame fetch still running for a former video row in this
            // holder skip its update.
            holder.Home_SPTP.setTag(null);
            holder.SP_video.setVisibility(View.GONE);
            holder.Home_SPTP.setVisibility(View.VISIBLE);
            Glide.with(context).load(list.get(position).getPicurl()).into(holder.Home_SPTP);
        }

        holder.Home_SP_Name.setText(list.get(position).getName());
        // Only the price text gets a "￥:" prefix. The name is shown as is and the description is a
        // fixed label.
        holder.Home_SP_JianGe.setText("￥:" + list.get(position).getRetailprice());
        holder.Home_SP_MiaoSu.setText("标准");
        // The position goes into the clickable layout's tag, which lets one shared listener serve
        // every card.
        holder.Home_SPTP_DJ.setOnClickListener(onClickListener);
        holder.Home_SPTP_DJ.setTag(position);
        // 条目高度自适应
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Integer tag from bind time is unboxed. It must have been set, or the cast fails.
            int pos = (int) view.getTag();
            listener.OnRecycleItemClick(view, pos, list);
        }
    };

    public void addRecycleItemListener(OnRecycleItemListener listener) {
        this.listener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView Home_SPTP;
        TextView Home_SP_Name;
        TextView Home_SP_JianGe;
        TextView Home_SP_MiaoSu;
        RelativeLayout Home_SPTP_DJ;
        VideoView SP_video;

        public MyViewHolder(View itemView) {
            super(itemView);
            Home_SPTP = itemView.findViewById(R.id.Home_SPTP);
            Home_SPTP_DJ = itemView.findViewById(R.id.Home_SPTP_DJ);
            Home_SP_Name = itemView.findViewById(R.id.Home_SP_Name);
            Home_SP_JianGe = itemView.findViewById(R.id.Home_SP_JianGe);
            Home_SP_MiaoSu = itemView.findViewById(R.id.Home_SP_MiaoSu);
            SP_video = itemView.findViewById(R.id.SP_video);
        }
    }

}
