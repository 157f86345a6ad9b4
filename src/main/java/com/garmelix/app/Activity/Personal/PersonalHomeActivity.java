/*
 * Shows a tabbed personal home screen built from the "key" intent extra. onCreate reads the saved
 * account type and that extra, binds the views, then calls fragmentChange. fragmentChange builds a
 * title list and a matching fragment list, hands both to a FragmentAdapter on the ViewPager, and
 * lets the TabLayout mirror it. The office-account value gives four tabs, and any other value
 * gives three. The same choice sets the argument passed to the third tab. One of the two buttons
 * opens ProfessionalActivity.
 */
package com.garmelix.app.Activity.Personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.FragmentAdapter;
import com.garmelix.app.view.custom.ProfessionalActivity;
import com.garmelix.app.view.custom.TXLFragment;
import com.garmelix.app.view.custom.fragmentPersonal.GRDPFragment;
import com.garmelix.app.view.custom.fragmentPersonal.KHZHFragment;
import com.garmelix.app.view.custom.fragmentPersonal.SPSCFragment;

import java.util.ArrayList;
import java.util.List;

public class PersonalHomeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PersonalHomeActivity";
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;
    private List<String> titleList;
    private FragmentAdapter fragmentAdapter;
    private Button ZXQZ, ZYRZ;

    private Boolean fragmeng = true;
    private String usertype;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
  private TextView Title ;
  private   String TiTle = "法律服务"; // 标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_home_activity);
        context = this;
        // Falls back to "5" when no Accountype value has been saved.
        usertype = (String) SharedPreUtil.getParam(this,"Accountype","5");
        // Must be assigned before fragmentChange runs, because that method branches on KEY.
        KEY = getIntent().getStringExtra("key");
        initview();
        fragmentChange();

    }

    private void initview() {
        tabLayout = findViewById(R.id.Personal_tab);
        viewPager = findViewById(R.id.Personal_viewpager);
        ZXQZ = findViewById(R.id.ZXQZ);
        ZXQZ.setOnClickListener(this);
        ZYRZ = findViewById(R.id.ZYRZ);
        ZYRZ.setOnClickListener(this);
    }
    String key;
    /**
     * titleList and fragmentList are parallel: the fragment at index i backs the tab titled at
     * index i, so the loop below creates exactly one fragment per title.
     */
    private void fragmentChange() {
        titleList = new ArrayList<>();
        // Example: with the office-account value there are 4 titles, so indexes 0 to 3 create
        // GRDP, SPSC, TXL and KHZH fragments. Otherwise there are 3 titles and the loop stops
        // after the TXL fragment.
        if (KEY.equals("办公账号")) {
            titleList.add("我的店铺");
            titleList.add("商品上传");
            titleList.add("员工账号");
            titleList.add("客户账户");
            // key is the value handed to the TXL tab through its arguments.
            key = "企业";
        } else {
            titleList.add("我的店铺");
            titleList.add("商品上传");
            titleList.add("关联账号");
            key = "个人";
        }
        fragmentList = new ArrayList<>();
        for (int i = 0; i < titleList.size(); i++) {
            if (i == 0) {
                GRDPFragment grdpFragment = new GRDPFragment();
                fragmentList.add(grdpFragment);
            }else if (i == 1) {
                SPSCFragment spscFragment = new SPSCFragment();
                fragmentList.add(spscFragment);
            }else if (i==2) {
                // The TXL tab is the only fragment given arguments; its "key" argument carries the
                // value chosen in the branch above.
                TXLFragment txlFragment = new TXLFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key",key);
                txlFragment.setArguments(bundle);
                fragmentList.add(txlFragment);
            } else if (i == 3) {
                KHZHFragment khzhFragment = new KHZHFragment();
                fragmentList.add(khzhFragment);
            }
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        // Runs after setAdapter so the tabs are built from the adapter just installed.
        tabLayout.setupWithViewPager(viewPager);
    }


    String KEY;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ZXQZ:
                break;
            case R.id.ZYRZ:
                // Starts ProfessionalActivity with no extras.
                Intent intent = new Intent();
                intent.setClass(this, ProfessionalActivity.class);
                startActivity(intent);
                break;
        }
    }
}
