/*
 * Hosts the knowledge-base screen, which is a ViewPager of three fragments (history at index 0,
 * the directory list at index 1, collections at index 2) switched by a tab indicator, with
 * title-bar buttons to go back and to open search. A broadcast receiver lives for the activity's
 * lifetime and reloads the history page, and also the collection page when the broadcast's "type"
 * extra is "1", so other screens can push changes here. The delete-all icon applies only to the
 * history page.
 */
package com.quanotra.skxwy.activity.konwledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.fragment.KnowColllectFragment;
import com.quanotra.skxwy.fragment.KnowHistoryFragment;
import com.quanotra.skxwy.fragment.KnowledgeListFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:知识库
 */
public class KnowledgeActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    /**
     * The detail screen sends this with a "type" extra of "0" when it opens, and of "1" after a
     * collect or cancel succeeds.
     */
    public static final String ACTION_REFRESH_KNOW = "ACTION_REFRESH_KNOW";
    private ViewPager vp_fragment;
    /**
     * These are fields because the receiver, the handler and the delete-all click call into them
     * later; they stay null until initView builds them.
     */
    private KnowHistoryFragment fragment1;
    private KnowColllectFragment fragment3;
    private ImageView delet_all;
    /**
     * Any message, whatever its what value, reloads the history page on the thread that
     * constructed the activity.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fragment1.getHistoryKnow();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_KNOW);
        // Registering after initView ensures fragment1 and fragment3 exist before any broadcast
        // reaches the receiver; the matching unregister is in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initView(){
        ((TextView)findViewById(R.id.id_title_center)).setText("知识库");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageView)$ImageView(R.id.iv_search)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        TextView tv_histork = (TextView)$TextView(R.id.tv_1);
        TextView tv_mulu = (TextView)$TextView(R.id.tv_2);
        TextView tv_shouCang = (TextView)$TextView(R.id.tv_3);
        tv_histork.setText("历史记录");
        tv_mulu.setText("目录列表");
        tv_shouCang.setText("收藏列表");
        delet_all = ((ImageView)$ImageView(R.id.delet_all));
        delet_all.setOnClickListener(this);

        ViewPagerIndicatorImpl rgGroup = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        List<Fragment> fragments = new ArrayList<>();
        KnowledgeListFragment fragment2 = new KnowledgeListFragment();
        fragment1 = new KnowHistoryFragment("0");
        fragment3 = new KnowColllectFragment("1");
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        SimpleViewPagerAdapter pagerAdapter = new SimpleViewPagerAdapter(getSupportFragmentManager(),fragments);
        vp_fragment.setAdapter(pagerAdapter);
        rgGroup.addViewPager(vp_fragment, 0);
        rgGroup.setOnIndicatorItemClickListener(this);

        // The screen opens on the directory list. The page listener is attached only after this
        // jump, so onPageSelected does not run for it, and the delete icon keeps its layout
        // visibility until the user changes page.
        vp_fragment.setCurrentItem(1);
        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the history fragment, the only page the delete-all click acts on.
                if(position == 0){
                    delet_all.setVisibility(View.VISIBLE);
                }else{
                    delet_all.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onIndicatorItemClick(View view, int position) {
        // Indicator positions map one-to-one onto pager indexes, so tapping tab 2 shows the
        // collection fragment.
        vp_fragment.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                startActivity(new Intent(this, KnowledgeSearchActivity.class));
                break;
            case R.id.delet_all:
                // Always goes to the history fragment, whichever page is showing.
                fragment1.deletAllHistory();
                break;
            default:
                break;
        }
    }

    //广播改变界面的状态
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // "1" reloads both history and collections. "0" reloads only history. Any other value,
            // or a missing extra, does nothing.
            if("1".equals(type)){
                fragment1.getHistoryKnow();
                fragment3.getCollection(1,0);
            }else if("0".equals(type)){
                fragment1.getHistoryKnow();
            }
        }
    };
}
