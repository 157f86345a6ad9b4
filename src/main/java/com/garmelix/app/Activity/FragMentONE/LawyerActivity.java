/*
 * Builds a tabbed screen with one LawyerFragment per entry of the cure string array, each given
 * its title as the "key" argument. The fragments and titles go to a FragmentAdapter on the
 * ViewPager, and the TabLayout mirrors the pager's pages.
 */
package com.garmelix.app.Activity.FragMentONE;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.FragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LawyerActivity extends AppCompatActivity {
    private static final String TAG = "LawyerActivity";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private LawyerFragment lawyerFragment;
    private FragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawyer_layout);
        initview();
        FragmentContract();
    }

    private void initview() {
        tabLayout = findViewById(R.id.Personal_tab);
        viewPager = findViewById(R.id.Personal_viewpager);
    }

    /**
     * Order matters: the adapter is set before setupWithViewPager, because the tabs are created
     * from the adapter the pager already holds.
     */
    private void FragmentContract() {
        //创建数据
        titleList = Arrays.asList(getResources().getStringArray(R.array.cure));
        //创建fragment
        fragmentList = new ArrayList<>();
        // One fragment per title in array order; three titles give three fragments, and fragment i
        // gets titleList.get(i) under "key".
        for (int i = 0; i < titleList.size(); i++) {
            // The field is overwritten on each pass, so afterwards it holds only the last
            // fragment.
            lawyerFragment = new LawyerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key", titleList.get(i));
            lawyerFragment.setArguments(bundle);
            fragmentList.add(lawyerFragment);
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
