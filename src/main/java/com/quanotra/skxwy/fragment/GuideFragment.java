/*
 * Shows a three-page swipeable intro of full-screen images and hands control to the host activity
 * when the start button on the last page is tapped. onCreateView first decodes and scales the
 * images into imageBitMap, then connects the ViewPager to two things: an adapter that serves those
 * bitmaps by index, and a listener that shows or hides the start button and the dot indicator for
 * each page. The host activity must implement GuideCallBack, because onAttach casts it and onClick
 * calls next() on it.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面fragment
 */
public class GuideFragment extends BaseFragmet implements View.OnClickListener{
    /**
     * Drawable ids, one per page. Their count sets the page count, the last-page test and the size
     * of imageBitMap.
     */
    private int[] images = new int[] {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    /**
     * Holds bitmaps at the same index as images. It is filled once in initDatas, before the
     * adapter is set.
     */
    private List<Bitmap> imageBitMap;
    private Button startBtn;
    private View v_dot1, v_dot2, v_dot3;
    
    private View view;
    //回调接口
    private GuideCallBack mGuideCallBack;
    
    public interface GuideCallBack {
        /**进入app*/
        void next();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guide, container,false);
        // initDatas runs before init, so imageBitMap is already filled when the adapter set in
        // init first asks for pages.
        initDatas();
        init(view);
        return view;
    }
    
    /**
     * 初始化组件
     * @Title: init
     * @param view
     * @return: void
     */
    private void init(View view) {
        ViewPager viewPager = $ViewPager(view, R.id.fragment_guide_viewpager);
        startBtn = $Button(view, R.id.startBtn);
        
        v_dot1 = $(view, R.id.v_dot1);
        v_dot2 = $(view, R.id.v_dot2);
        v_dot3 = $(view, R.id.v_dot3);
        
        viewPager.setAdapter(new GuideViewPagerAdapter());
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        
        startBtn.setOnClickListener(this);
    }

    /**
     * Decodes each drawable at full size and passes it to APPUtils.ratio with the screen width and
     * height from DensityUtils. The results are kept in the same order as images.
     */
    private void initDatas(){
        imageBitMap = new ArrayList<Bitmap>();
        for(int i = 0 ; i< images.length;i++){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            Bitmap bitmap= BitmapFactory.decodeResource(getResources(), images[i]);
            bitmap=APPUtils.ratio(bitmap, DensityUtils.getWidth(getActivity()), DensityUtils.getHeight(getActivity()));
            imageBitMap.add(bitmap);
        }

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement GuideCallBack, so the host
        // must implement it before next() can be reached.
        mGuideCallBack = (GuideCallBack)activity;
    }

    private class GuideViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            // Position indexes straight into imageBitMap. This holds because getCount returns
            // images.length, which is the same length as the bitmap list.
            imageView.setImageBitmap(imageBitMap.get(position));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the bitmap to fill the page whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added, since that view is the object
            // the pager hands back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the last page, index 2 of 3, shows the start button. Every other page hides it.
            if (position == images.length - 1) {
                startBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.GONE);
            }
            
            // Pages 0 and 1 show the indicator and mark their own dot blue. Page 2 marks the third
            // dot blue and then hides the whole indicator.
            if (position == 0) {
$LinearLayout(view, R.id.indicator).setVisibility(View.VISIBLE) ;              
                v_dot1.setBackgroundResource(R.drawable.icon_dot_blue);
                v_dot2.setBackgroundResource(R.drawable.icon_dot);
                v_dot3.setBackgroundResource(R.drawable.icon_dot);
            } else if (position == 1) {
$LinearLayout(view, R.id.indicator).setVisibility(View.VISIBLE) ;
                v_dot1.setBackgroundResource(R.drawable.icon_dot);
                v_dot2.setBackgroundResource(R.drawable.icon_dot_blue);
                v_dot3.setBackgroundResource(R.drawable.icon_dot);
            } else if(position == 2) {
                v_dot1.setBackgroundResource(R.drawable.icon_dot);
                v_dot2.setBackgroundResource(R.drawable.icon_dot);
                v_dot3.setBackgroundResource(R.drawable.icon_dot_blue);
$LinearLayout(view, R.id.indicator).setVisibility(View.GONE) ;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.startBtn:
            // Saves a Simpleness record with first set to false before calling next(), so the
            // record is stored before the host moves on.
            Simpleness simpleness=new Simpleness();
            simpleness.setFirst(false);
            simpleness.save();
            mGuideCallBack.next();
            break;

        default:
            break;
        }
    }
}
