/*
 * Binds a list of Msg to msg_item rows, each holding both a left and a right bubble with a name.
 * On every bind the message type makes exactly one bubble visible, and only that bubble's text and
 * name are written.
 */
package com.garmelix.app.view.Adapter.RecycleAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.until.Msg;
import com.garmelix.app.R;

import java.util.List;

/**
 * 聊天消息: 对方的在左, 我的在右
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    private List<Msg> mMsgList;

    public MsgAdapter(List<Msg> msgList) {
        mMsgList = msgList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter keeps no context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Msg msg = mMsgList.get(position);
        // Type 1 shows the right bubble and hides the left; type 0, or any other value, does the
        // reverse.
        boolean sent = msg.getType() == Msg.TYPE_SENT;
        holder.leftLayout.setVisibility(sent ? View.GONE : View.VISIBLE);
        // Both visibilities are reset each time because a recycled holder still has the previous
        // message's layout; the hidden side keeps stale text but is GONE.
        holder.rightLayout.setVisibility(sent ? View.VISIBLE : View.GONE);
        (sent ? holder.rightMsg : holder.leftMsg).setText(msg.getContent());
        (sent ? holder.rightName : holder.leftName).setText(msg.getName());
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftLayout, rightLayout;
        TextView leftMsg, rightMsg, leftName, rightName;

        public ViewHolder(@NonNull View view) {
            super(view);
            leftLayout = view.findViewById(R.id.left_layout);
            rightLayout = view.findViewById(R.id.right_layout);
            leftMsg = view.findViewById(R.id.left_msg);
            rightMsg = view.findViewById(R.id.right_msg);
            leftName = view.findViewById(R.id.left_name);
            rightName = view.findViewById(R.id.right_name);
        }
    }
}
