/*
 * Shows a titled set of tabs whose labels come from a string array chosen by the "key" extra, with
 * one SWAndJPAndZXFragment per label in a ViewPager. onCreate reads the key, initview binds the
 * title, tab and pager views, and fragmentChange then builds the pages and links the TabLayout to
 * the pager, so it must run after initview.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.FragmentAdapter;
import com.garmelix.app.view.custom.SWAndJPAndZXFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SWServerActivity extends AppCompatActivity{

    private static final String TAG = "SWServerActivity";
    private Context context;
    private TextView Title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private FragmentAdapter fragmentAdapter;
    private SWAndJPAndZXFragment rmfragment;
    /**
     * Guards fragment creation so the page fragments are built only on the first fragmentChange
     * call in this instance.
     */
    private Boolean fragmeng=true;
    private String TiTle="暂无";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swserver_activity);
        context=this;
        Bundle bundles = getIntent().getExtras();//取出数据
        TiTle= bundles.getString("key");
        initview();
        fragmentChange();
    }

    private void initview() {
        Title=findViewById(R.id.Title);
        Title.setText(TiTle);
         tabLayout =findViewById(R.id.SW_tab);
         viewPager=findViewById(R.id.SW_viewpager);
    }


    /**
     * fragment 适配
     */
    private void fragmentChange() {
        //创建一个list数组，相当于给页卡添加名称
        List<String> titleList = new ArrayList<>();
        // An unmatched key keeps the empty list, which gives no pages or tabs. For example,
        // "法律服务", the key SPJSActivity sends, loads R.array.FLFW.
        switch (TiTle){
            case "法律服务":
                titleList= Arrays.asList(getResources().getStringArray(R.array.FLFW));
                break;
            case "会计服务":
                titleList= Arrays.asList(getResources().getStringArray(R.array.KJFW));
                break;
            case "法律翻译":
                titleList= Arrays.asList(getResources().getStringArray(R.array.FLFY));
                break;
            case "商务用品":
                titleList= Arrays.asList(getResources().getStringArray(R.array.SWYP));
                break;
            case "商务礼仪":
                titleList= Arrays.asList(getResources().getStringArray(R.array.SWLY));
                break;
            default:
                break;
        }
       fragmentList  =new ArrayList<>();

        if (fragmeng){
            fragmeng=false;
            for (int i=0;i<titleList.size();i++){
                Log.d(TAG, "fragmentChange: open Success ");
//            创建需要展示fragment界面
                rmfragment = new SWAndJPAndZXFragment();
                Bundle bundle = new Bundle();
                // Each fragment receives its own tab label as its "key" argument.
                bundle.putString("key",titleList.get(i));
                rmfragment.setArguments(bundle);
                fragmentList.add(rmfragment);
            }
        }
        // The adapter receives the fragment list and the label list together, so the two are
        // expected to line up by index.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        //        将tablayout与viewpager连在一起
        tabLayout.setupWithViewPager(viewPager);
    }
}
