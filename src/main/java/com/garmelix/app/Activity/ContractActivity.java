/*
 * Shows a search box above a tab strip backed by a ViewPager, with one ContractFragment per entry
 * in the Contract string array. Pressing the keyboard action in the box opens SearchViewActivity
 * with the typed text as "key" and then clears the box. The static Old flag lets only one such
 * launch through until some other code sets it back to true.
 */
package com.garmelix.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmelix.app.Activity.FragMentONE.SearchViewActivity;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.FragmentAdapter;
import com.garmelix.app.view.custom.ContractFragment;
import com.garmelix.app.view.custom.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContractActivity extends AppCompatActivity implements SearchView.SearchViewListener {
    private static final String TAG = "ContractActivity";
    private ContractFragment contractFragment;
    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList;
    private SearchView search;
    private TabLayout tabLayout;
    private List<String> titleList;
    private ViewPager viewPager;
    /**
     * Public and static, so the gate is shared by every instance and any class can reopen it; this
     * class only ever clears it.
     */
    public static boolean Old = true;
    /**
     * Guards fragment creation; FragmentContract runs once per onCreate, so the guard is still
     * true on that call.
     */
    private Boolean fragmeng = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ht);
        init();
        FragmentContract();
    }

    private void init() {
        this.search = findViewById(R.id.search);
        this.search.setSearchViewListener(this);
        this.search.setRequestFocsAndEjectInput(true);
        this.tabLayout = findViewById(R.id.tab_layout);
        this.viewPager = findViewById(R.id.view_pager);
    }

    private void FragmentContract() {
        // The number of tabs follows the length of the resource array; for example, three titles
        // give three fragments.
        this.titleList = Arrays.asList(getResources().getStringArray(R.array.Contract));
        this.fragmentList = new ArrayList<>();
        if (this.fragmeng) {
            this.fragmeng = false;
            // Each tab gets a separate fragment instance; the contractFragment field ends up
            // holding only the last one.
            for (int i = 0; i < this.titleList.size(); i++) {
                Log.d(TAG, "fragmentChange: open Success ");
                this.contractFragment = new ContractFragment();
                this.fragmentList.add(this.contractFragment);
            }
        }
        // The adapter receives the fragment and title lists built above, and setupWithViewPager
        // then builds the tabs from it.
        this.fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), this.fragmentList, this.titleList);
        this.viewPager.setAdapter(this.fragmentAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the key event to default handling, so a second press does nothing
        // here while Old is false.
        if (!Old) {
            return false;
        }
        Old = false;
        Log.d(TAG, "onEditorAction: ");
        Intent intent = new Intent();
        intent.setClass(this, SearchViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", this.search.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
        // Clearing happens after the text has been copied into the bundle, so the launched screen
        // still gets it.
        this.search.setText("");
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void search() {
        // Only shows a toast; the real navigation to the search screen happens in onEditorAction.
        Toast.makeText(this, "搜索框查询", Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
