/*
 * Shows three full-screen guide images in a ViewPager, with a row of dots marking the current
 * page. Reaching the last page hides the dots and shows the enter button. Pressing the button
 * saves a Simpleness record with first set to false, then opens the password login screen and
 * closes the guide.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.adapter.GuidePagerAdapter;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager mGuidePager; //引导页
    private LinearLayout mDotRoot; // 引导页小圆点的父控件
    /**
     * The array's length sets both the number of pages and the number of dots, and its last index
     * marks the page that shows the enter button.
     */
    private int[] mImageResId = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};//图片数组
    private Button mEnterBtn; //最后一页的立即进入app按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider);
        // initViews must run before the other two steps, because initDatas and initEvent use the
        // views it looks up.
        initViews();
        initDatas();
        initEvent();

    }

    private void initViews() {
        mGuidePager = (ViewPager) findViewById(R.id.vp_guide);
        mDotRoot = (LinearLayout) findViewById(R.id.ll_dot);
        mEnterBtn = (Button) findViewById(R.id.bt_enter);
    }

    private void initEvent() {
        mGuidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateDotStyle(i);
                // With three images, index 2 is the last page; swiping back from it hides the
                // button and shows the dots again.
                if (i == mImageResId.length - 1) {
                    mEnterBtn.setVisibility(View.VISIBLE);
                    mDotRoot.setVisibility(View.GONE);
                } else {
                    mEnterBtn.setVisibility(View.GONE);
                    mDotRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入app之前先记录已经进入appGuideActivity中,存入到本地Simpleness实体中
                Simpleness first = new Simpleness();
                first.setFirst(false);
                first.save();

                Intent intent = new Intent(GuideActivity.this, PasswordLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 更新引导小圆点的显示
     *
     * @param position 点的位置
     */
    protected void updateDotStyle(int position) {
        for (int i = 0; i < mDotRoot.getChildCount(); i++) {
            View v = mDotRoot.getChildAt(i);
            // Only the dot at position ends up enabled and all others are disabled, so the enabled
            // state is what marks the current page.
            v.setEnabled(i == position); //启用当前的位置的点
        }
    }

    private void initDatas() {
        List<Bitmap> drawables = new ArrayList<>();
        for (int i = 0; i < mImageResId.length; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Each guide resource is decoded and passed through APPUtils.ratio with the screen
            // width and height from DensityUtils, and the resulting bitmaps form the adapter's
            // list in array order.
            Bitmap zoomImage = APPUtils.ratio(BitmapFactory.decodeResource(getResources(), mImageResId[i]), DensityUtils.getWidth(this), DensityUtils.getHeight(this));
            drawables.add(zoomImage);
        }
        //适配器:ViewPager请求数据的中介
        GuidePagerAdapter adapter = new GuidePagerAdapter(drawables, this);
        mGuidePager.setAdapter(adapter); //关联viewPager和适配器
        // The dots are created before updateDotStyle(0), because that call only touches children
        // already inside mDotRoot.
        initDots();
        //初始化
        updateDotStyle(0);
    }

    private void initDots() {
        //有多少张图片就有多少个点
        for (int i = 0; i < mImageResId.length; i++) {
            View v = new View(this);
            // Each dot is 13 by 13 pixels, since LinearLayout.LayoutParams takes raw pixel sizes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(13, 13);
            if (i != 0) { //第一个点的左侧边距为0,其他的点的左侧边距为10px
                params.leftMargin = 10;
            }
            v.setLayoutParams(params);
            //设置点的背景资源
            v.setBackgroundResource(R.drawable.selector_dot_bg);
            //添加到父控件中
            mDotRoot.addView(v);
        }
    }
}
