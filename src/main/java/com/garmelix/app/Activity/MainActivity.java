/*
 * Home screen with six tabs. Fragments and titles are built in matching order and bound to a
 * ViewPager through FragmentAdapter and TabLayout. It also owns the shared scheduled executor,
 * making a two-thread pool when none exists or the old one has been shut down. Service buttons in
 * the layout call openService.
 */
package com.garmelix.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garmelix.app.Activity.FragMentONE.SWServerActivity;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.FragmentAdapter;
import com.garmelix.app.view.custom.HomeFragmentOld;
import com.garmelix.app.view.custom.InformationFragment;
import com.garmelix.app.view.custom.MyFragment;
import com.garmelix.app.view.custom.RecommendFragment;
import com.garmelix.app.view.custom.ShoppingFragment;
import com.garmelix.app.view.custom.homepage.HomeFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    // 定时任务(消息轮询, 通话计时); 退出登录时关闭, 再次进入时重建
    public static ScheduledExecutorService executorService;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Recreating the activity, as on rotation, keeps the running pool; a new pool is made only
        // after shutdown.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newScheduledThreadPool(2);
        }
        tabLayout = findViewById(R.id.Main_tab);
        viewPager = findViewById(R.id.Main_viewpager);
        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        // Titles and fragments are added in pairs, so index i in both lists is the same tab;
        // adding to only one list misaligns them.
        titleList.add("首页");
        fragmentList.add(new HomeFragment());
        titleList.add("商品");
        fragmentList.add(new HomeFragmentOld());
        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        // The recommend tab gets its key through its arguments bundle, which is set before the
        // fragment is attached.
        bundle.putString("key", "全部律师");
        recommendFragment.setArguments(bundle);
        titleList.add("推荐");
        fragmentList.add(recommendFragment);
        titleList.add("消息");
        fragmentList.add(new InformationFragment());
        titleList.add("购物车");
        fragmentList.add(new ShoppingFragment());
        titleList.add("我的");
        fragmentList.add(new MyFragment());
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList));
        tabLayout.setupWithViewPager(viewPager);
    }

    // 服务入口(布局里的按钮): 法律服务, 会计服务, 法律翻译, 商务用品, 商务礼仪
    public void openService(View view) {
        // The clicked view must be a TextView, since its text becomes the key; any other view type
        // throws ClassCastException.
        startActivity(new Intent(this, SWServerActivity.class).putExtra("key", ((TextView) view).getText().toString()));
    }
}
