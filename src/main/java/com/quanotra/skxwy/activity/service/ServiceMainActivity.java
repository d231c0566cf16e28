/*
 * Shows customer-service records as three ServiceFragment pages in a ViewPager driven by a
 * ViewPagerIndicatorImpl. initView builds the pages in a fixed order, each with a "type" argument:
 * stayProcess, inProcess, then finish. Title-bar taps close the screen, open search, or open
 * AddServiceActivity for a result. Any returned result refreshes whichever page is showing and
 * broadcasts ACTION_LINKLIST with tab "noDo".
 */
package com.quanotra.skxwy.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.fragment.ServiceFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

public class ServiceMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private ImageView iv_search2;
    private ViewPager vp_fragment;
    /**
     * Holds the three fragments in tab order. onActivityResult indexes it by the pager's current
     * item, so its order must match the labels tv_1 to tv_3.
     */
    private List<Fragment> mList;
    private ServiceFragment fragment1;
    private ServiceFragment fragment2;
    private ServiceFragment fragment3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initView();

    }
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).
                setText("客户服务");
        ((ImageButton) findViewById(R.id.btn_title_left)).
                setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        $ImageView(R.id.iv_add_image).setOnClickListener(this);
        iv_search2 = $ImageView(R.id.iv_search2);
        iv_search2.setVisibility(View.VISIBLE);
        iv_search2.setOnClickListener(this);
        tv_1 = $TextView(R.id.tv_1);
        tv_2 = $TextView(R.id.tv_2);
        tv_3 = $TextView(R.id.tv_3);
        // The labels read pending, in process and completed, matching the type arguments given to
        // fragment1 to fragment3 below.
        tv_1.setText("待处理");
        tv_2.setText("处理中");
        tv_3.setText("已完成");
        ViewPagerIndicatorImpl indicator = findViewById(R.id.rg_group );
        vp_fragment = findViewById(R.id.vp_fragment);
        mList = new ArrayList<>();
        fragment1 = new ServiceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type","stayProcess");
        fragment1.setArguments(bundle1);
        fragment2 = new ServiceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type","inProcess");
        fragment2.setArguments(bundle2);
        fragment3 = new ServiceFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type","finish");
        fragment3.setArguments(bundle3);
        mList.add(fragment1);
        mList.add(fragment2);
        mList.add(fragment3);
        SimpleViewPagerAdapter mVpAdapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(mVpAdapter);
        // Runs after setAdapter, so the pager already has its three pages when the indicator is
        // linked with starting index 0.
        indicator.addViewPager(vp_fragment, 0);

        indicator.setOnIndicatorItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result code, including a cancelled AddServiceActivity.
        // The cast holds because initView puts only ServiceFragment instances into mList.
        ServiceFragment _mCurrentFragment = (ServiceFragment)mList.get(vp_fragment.getCurrentItem());
        _mCurrentFragment.refresh();
        Intent intent = new Intent();
        intent.setAction("ACTION_LINKLIST");
        intent.putExtra("tab","noDo");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.iv_search2:
                startActivity(new Intent(this,ServiceSearchActivity.class));
                break;
            case R.id.iv_add_image:
                Intent intent = new Intent(this,AddServiceActivity.class);
                // onActivityResult never checks request code 11, so any result that comes back
                // triggers the refresh and the broadcast.
                startActivityForResult(intent,11);
                break;
            case R.id.iv_history_image:
                startActivity(new Intent(this,SeviceHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View view, int position) {
        // The indicator position is passed straight through as the pager index, 0 to 2 for the
        // three tabs.
        vp_fragment.setCurrentItem(position);
    }
}
