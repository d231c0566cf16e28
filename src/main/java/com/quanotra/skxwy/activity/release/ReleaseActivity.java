/*
 * Lists release requests for the currently chosen xq on four status tabs, each a ReleaseFragment
 * in a ViewPager driven by a ViewPagerIndicatorImpl. The chosen xq is not passed in: it is read
 * from the local LitePal store as the first AssestChoose row of type "AppWyInfReleasePass" and
 * kept in mAssest, which initView, the page-change listener and onActivityResult all read.
 * Indicator taps move the pager, and each page selection refreshes that page's fragment with the
 * current xq id. Picking another xq (request 11) or returning OK from the add screen (request 12)
 * re-reads state and refreshes the shown list.
 */
package com.quanotra.skxwy.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.fragment.ReleaseFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ReleaseActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

    /**
     * These strings are sent to ReleaseFragment as its "type" argument; initView pairs ALL,
     * REVIEWED, RELEASED and INVALID with pages 0 to 3 in that order.
     */
    public static final String RELEASE_RELEASED_TYPE = "waitProcess";
    public static final String RELEASE_REVIEWED_TYPE = "waitApprove";
    public static final String RELEASE_INVALID_TYPE = "expired";
    public static final String RELEASE_ALL_TYPE = "all";
    private TextView tv_xq_name;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private ViewPager vp_fragment;
    private List<Fragment> mList;
    private ReleaseFragment fragment1;
    private ReleaseFragment fragment2;
    private ReleaseFragment fragment3;
    private ReleaseFragment fragment4;
    private SimpleViewPagerAdapter adapter;
    /**
     * Set to the page chosen in onPageSelected; it stays null until the first page change, so
     * onActivityResult falls back to page 0.
     */
    private ReleaseFragment releaseFragment;
    private AssestChoose mAssest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, which reads mAssest when it builds the fragment arguments;
        // with no matching row mAssest stays null, and with several rows the first one wins.
        List<AssestChoose> assestChooses=DataSupport.where("type=?","AppWyInfReleasePass").find(AssestChoose.class);
        if(assestChooses!=null&&assestChooses.size()>0)
            mAssest=assestChooses.get(0);

        setContentView(R.layout.activity_release);
        initView();
    }

    private void initView() {
        TextView title= (TextView) findViewById(R.id.id_title_center);
        title.setText("物品放行");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        $ImageView(R.id.iv_add_image).setOnClickListener(this);
        $LinearLayout(R.id.ll_xq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ReleaseActivity.this, XqChooseActivity.class);
                // The extra uses the same type key as the local query, so the chooser and this
                // screen work on the same stored row; its result comes back under request code 11.
                i.putExtra("type","AppWyInfReleasePass");
                startActivityForResult(i,11);
            }
        });
        tv_xq_name=$TextView(R.id.tv_xq_name);
        if (mAssest!=null) {
            tv_xq_name.setText(mAssest.getXqName());
        }
        tv_1=$TextView(R.id.tv_1);
        tv_2=$TextView(R.id.tv_2);
        tv_3=$TextView(R.id.tv_3);
        tv_4=$TextView(R.id.tv_4);

        tv_1.setText("全部");
        tv_2.setText("待审核");
        tv_3.setText("待放行");
        tv_4.setText("已失效");

        ViewPagerIndicatorImpl rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        mList = new ArrayList<>();
        // Each fragment gets its status filter and the xq id at creation, and its index in mList
        // is its page index, so the adding order must match the tv_1 to tv_4 labels.
        fragment1=new ReleaseFragment();
        Bundle bundle=new Bundle();
        bundle.putString("type",RELEASE_ALL_TYPE);
        bundle.putString("xqId",mAssest.getXqId());
        fragment1.setArguments(bundle);
        fragment2=new ReleaseFragment();
        Bundle bundle2=new Bundle();
        bundle2.putString("type",RELEASE_REVIEWED_TYPE);
        bundle2.putString("xqId",mAssest.getXqId());
        fragment2.setArguments(bundle2);
        fragment3=new ReleaseFragment();
        Bundle bundle3=new Bundle();
        bundle3.putString("type",RELEASE_RELEASED_TYPE);
        bundle3.putString("xqId",mAssest.getXqId());
        fragment3.setArguments(bundle3);
        fragment4=new ReleaseFragment();
        Bundle bundle4=new Bundle();
        bundle4.putString("type",RELEASE_INVALID_TYPE);
        bundle4.putString("xqId",mAssest.getXqId());
        fragment4.setArguments(bundle4);

        mList.add(fragment1);
        mList.add(fragment2);
        mList.add(fragment3);
        mList.add(fragment4);
        adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(adapter);
        rg_group.addViewPager(vp_fragment, 0);
        // Indicator taps arrive in onIndicatorItemClick, which moves the pager, which in turn
        // fires onPageSelected.
        rg_group.setOnIndicatorItemClickListener(this);
        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page selection reloads that page with mAssest's current xq id, so a tab
                // that was not refreshed after an xq change catches up when the user switches to
                // it.
                releaseFragment= (ReleaseFragment) mList.get(position);
                releaseFragment.refresh(mAssest.getXqId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_image:
                Intent i = new Intent(ReleaseActivity.this, AddReleaseActivity.class);
                i.putExtra("type","add");
                // Any request code other than 11 takes the else branch of onActivityResult, so
                // only this code should reach it.
                startActivityForResult(i, 12);
                break;
            case R.id.id_title_left://标题栏返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 11){
            if(resultCode==RESULT_OK){
                // The chooser's result Intent is not read; the new choice is taken from the local
                // store, which holds it under the same type key.
                List<AssestChoose> assestChooses=DataSupport.where("type=?","AppWyInfReleasePass").find(AssestChoose.class);
                if(assestChooses!=null&&assestChooses.size()>0){
                    mAssest=assestChooses.get(0);
                    tv_xq_name.setText(mAssest.getXqName());
                    // Only the last selected page (or page 0 if none was ever selected) is
                    // refreshed here; the other pages update when they are next selected.
                    if(releaseFragment==null)
                        releaseFragment= (ReleaseFragment) mList.get(0);
                    releaseFragment.refresh(mAssest.getXqId());
                }
            }
        }else{
            if(resultCode==RESULT_OK){
                // If the pager was on another page, this fires onPageSelected, which points
                // releaseFragment at page 0 and refreshes it; the refresh below covers the case
                // where page 0 was already shown.
                vp_fragment.setCurrentItem(0);
                if (releaseFragment == null)
                    releaseFragment = (ReleaseFragment) mList.get(0);
                releaseFragment.refresh(mAssest.getXqId());
            }
        }
    }

    @Override
    public void onIndicatorItemClick(View view, int position) {

        vp_fragment.setCurrentItem(position);
    }

}
