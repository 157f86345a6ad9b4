/*
 * Shows a full-width, bottom-anchored list dialog of fixed labels. Tapping a row writes that label
 * into a TextView supplied by the caller, loads a fixed drawable into the paired ImageView with
 * Glide, and closes the dialog. The two views come from the two-argument constructor. When the
 * fragment is recreated through the no-argument constructor they are null, so they are looked up
 * in the host activity on the first tap instead. A separate cancel view only dismisses.
 */
package com.garmelix.app.view.custom.Dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.Dialog.DialogAdapter;

public class  DialogFragment extends androidx.fragment.app.DialogFragment  {
    private   ImageView   imageView;
    private   TextView  textView;
    private  DialogAdapter  dialogAdapter;
    private static final String TAG = "DialogFragment";
    private   ListView    listView;
    private  String[] arrs = {"会计", "注册会计", "初级会计", "中级会计", "高级会计"};
    public DialogFragment() {
    }

    /**
     * Holds references to views owned by the host screen. They are not saved in any state bundle,
     * so after recreation the click handler finds them again by id.
     */
    public DialogFragment(TextView textView,ImageView imageView) {
      this.textView=textView;
      this.imageView=imageView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // The platform only accepts a window feature request before content is added, so this runs
       // first.
       getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getDialog().getWindow();
        // Zero decor padding together with the MATCH_PARENT width below lets the sheet span the
        // screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width =WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置dialog高度为包裹内容
        lp.gravity = Gravity.BOTTOM;//设置底部
        window.setAttributes(lp);
        // An empty ColorDrawable is transparent, so the default dialog frame does not show around
        // the inflated layout.
        window.setBackgroundDrawable(new ColorDrawable());
        // Inflated with a null parent, so the layout's root params are ignored and the size comes
        // from the window attributes set above.
        View view =inflater.inflate(R.layout.dialog_fragment_bottom,null);
        dialogAdapter=new DialogAdapter(getContext(),arrs);
        listView =view.findViewById(R.id.listview);
        listView.setAdapter(dialogAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //得到下标
                if (textView == null) {//重建后取所在页面的控件
                    // The host activity's layout must contain both ids, otherwise these lookups
                    // return null and the setText call below fails.
                    textView = getActivity().findViewById(R.id.KJtype);
                    imageView = getActivity().findViewById(R.id.KJtype_img);
                }
                // The position indexes arrs directly; the adapter was built from the same array,
                // so positions 0 to 4 map one-to-one to its labels.
                textView.setText(arrs[position]);
         Glide.with(getActivity()).load(R.drawable.zkxy).into(imageView);
                dismiss();
            }
        });
        view.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  dismiss();
            }
        });
        return view;

    }
}
