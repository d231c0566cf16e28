/*
 * Shows the user's tasks as three TaskFragment pages in a ViewPager; each page gets its list
 * through a "type" argument and is labelled by tv_1 to tv_3. Indicator clicks move the pager, and
 * selecting a page refreshes that page's fragment. A RESULT_OK from any child screen refreshes the
 * visible page and broadcasts ACTION_LINKLIST with tab noDo, and the right title button opens
 * TemporaryTaskActivity with type 0.
 */
package com.quanotra.skxwy.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.fragment.TaskFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    //页面标识
    public static final String TASK_WAITE_PROCESS_TYPE="waitProcess";
    /**
     * These values become each fragment's "type" argument in initView.
     */
    public static final String TASK_MY_DISPATCH_TYPE="myDispatch";
    public static final String TASK_FINISHED_TYPE="processed";
    private TextView tv_1, tv_2, tv_3;
    private ViewPager vp_fragment;
    private SimpleViewPagerAdapter adapter;

    /**
     * initView fixes the page order as pending, dispatched, finished; onPageSelected and
     * onActivityResult cast entries to TaskFragment by that index.
     */
    private List<Fragment> mList;
    private TaskFragment fragment1, fragment2, fragment3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("我的任务");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        tv_1 = $TextView(R.id.tv_1);
        tv_2 = $TextView(R.id.tv_2);
        tv_3 = $TextView(R.id.tv_3);

        tv_1.setText("待处理");
        tv_2.setText("已分配");
        tv_3.setText("已完成");
        ViewPagerIndicatorImpl impl = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        //加入
        mList = new ArrayList<>();
        fragment1 = new TaskFragment();
        Bundle bundle_1 = new Bundle();
        bundle_1.putString("type",TASK_WAITE_PROCESS_TYPE);
        fragment1.setArguments(bundle_1);
        fragment2 = new TaskFragment();
        Bundle bundle_2 = new Bundle();
        bundle_2.putString("type",TASK_MY_DISPATCH_TYPE);
        fragment2.setArguments(bundle_2);
        fragment3 = new TaskFragment();
        Bundle bundle_3 = new Bundle();
        bundle_3.putString("type",TASK_FINISHED_TYPE);
        fragment3.setArguments(bundle_3);
        mList.add(fragment1);
        mList.add(fragment2);
        mList.add(fragment3);
        adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(adapter);
        impl.addViewPager(vp_fragment, 0);
        impl.setOnIndicatorItemClickListener(this);

        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((TaskFragment) mList.get(position)).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any child that returns RESULT_OK, including the 10000
        // temporary-task screen, refreshes the visible page and notifies ACTION_LINKLIST listeners
        // with tab noDo.
        if (resultCode==RESULT_OK){
            int currentItem = vp_fragment.getCurrentItem();
            ((TaskFragment) mList.get(currentItem)).refresh();
            Intent intent=new Intent();
            intent.setAction("ACTION_LINKLIST");
            intent.putExtra("tab", "noDo");
            sendBroadcast(intent);


        }
    }

    @Override
    public void onIndicatorItemClick(View parent, int position) {
        vp_fragment.setCurrentItem(position);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht://新增临时任务
                // Started for a result, so that a RESULT_OK return refreshes the current task
                // page.
                Intent intent = new Intent(TaskActivity.this, TemporaryTaskActivity.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,10000);
                break;
        }
    }


}
