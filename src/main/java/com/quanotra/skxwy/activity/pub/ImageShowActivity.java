/*
 * Shows the images whose URLs come in the "imgUrl" extra, full screen in a swipeable pager of
 * zoomable views. A background MyThread loads each URL through Glide as a Bitmap, one after
 * another, appending successes to img and recording every target in mTargets. When the loop ends
 * it posts to mHandler, which builds the pager on the main thread. The start page is the
 * "position" extra shifted back by the failures that came before it. onDestroy sets mStopped,
 * drops queued messages, interrupts the thread and clears the recorded targets.
 */
package com.quanotra.skxwy.activity.pub;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.framework.view.ZoomImageView;
import com.quanotra.skxwy.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片
 * 
 */
public class ImageShowActivity extends BaseActivity {

    private ViewPager mViewPager;
    private ImageView[] mImageViews;
    private List<String> mImgs = new ArrayList<String>();
    private int nowPosition = 0;

    /**
     * URLs from the intent; only the loader thread reads them.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * Bitmaps in URL order with failed loads left out, so pager positions can be lower than URL
     * indexes.
     */
    private List<Bitmap> img = new ArrayList<Bitmap>();
    /**
     * Guarded by its own monitor, which both the loader and onDestroy take.
     */
    private final List<FutureTarget<Bitmap>> mTargets = new ArrayList<FutureTarget<Bitmap>>();
    private MyThread mThread;
    /**
     * volatile so that the loader thread sees the flag set on the main thread.
     */
    private volatile boolean mStopped = false;
    private int mSkippedBefore = 0;

    /**
     * Any message builds the pager; the loader sends one when it is done.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_image);

        mList = getIntent().getStringArrayListExtra("imgUrl");
        mThread = new MyThread();
        mThread.start();

        showProgressDialog("");

    }

    @Override
    protected void onDestroy() {
        mStopped = true;
        // Dropping queued messages keeps initView from running after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mThread != null) {
            // Interrupting wakes a blocking get(); the loop then reaches its mStopped check and
            // returns.
            mThread.interrupt();
        }
        synchronized (mTargets) {
            for (FutureTarget<Bitmap> target : mTargets) {
                Glide.with(getApplicationContext()).clear(target);
            }
            mTargets.clear();
        }
        super.onDestroy();
    }

    private void initView() {
        dismissProgressDialog();

        // When img is empty because there were no URLs or every load failed, the screen closes
        // instead of showing an empty pager.
        mImageViews = new ImageView[img.size()];

        if (mImageViews.length == 0) {
            finish();
            return;
        }

        // Example: position 3 with only URL 1 failing gives mSkippedBefore 1, so the pager opens
        // on bitmap 2, which is URL 3.
        nowPosition = getIntent().getIntExtra("position", 0) - mSkippedBefore;

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // 返回图片总数
                return img.size();
            }

            /**
             * 对要显示的View进行配置
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                ZoomImageView zoomImageView = new ZoomImageView(
                        ImageShowActivity.this);
                // position indexes img, not the URL list.
                zoomImageView.setImageBitmap(img.get(position));
                container.addView(zoomImageView);
                mImageViews[position] = zoomImageView;
                return zoomImageView;
            }

            /**
             * 销毁一个对象
             */
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // Removes the view that instantiateItem stored for that position.
                container.removeView(mImageViews[position]);
            }

        };

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(nowPosition);

    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Read here so that failures before the requested image can be counted.
            int startPosition = getIntent().getIntExtra("position", 0);
            int index = 0;
            for (String oneImg : mList) {
                if (mStopped) {
                    return;
                }
                // Glide treats Integer.MIN_VALUE as the original size; the returned future's get()
                // blocks this thread until the load ends.
                FutureTarget<Bitmap> futureTarget = Glide.with(ImageShowActivity.this)
                        .asBitmap()
                        .load(oneImg.trim())
                        .centerCrop().into(Integer.MIN_VALUE, Integer.MIN_VALUE);

                // Checking the flag under the same lock as onDestroy means every target is either
                // cleared there or cancelled here.
                synchronized (mTargets) {
                    if (mStopped) {
                        futureTarget.cancel(true);
                        return;
                    }
                    mTargets.add(futureTarget);
                }

                try {
                	// A failed load throws here and is only logged, so img skips that URL.
                	img.add(futureTarget.get());
				} catch (Exception e) {
                    e.printStackTrace();
                    L.e("e", "e = " + e);
                    // Only failures before the start position shift it; later failures do not
                    // change which image opens first.
                    if (index < startPosition) {
                        mSkippedBefore++;
                    }
				}
                index++;
            }
            
            // Posted once after every URL is tried, even when all of them failed, unless the
            // screen was destroyed.
            if (!mStopped) {
                mHandler.sendEmptyMessage(0);
            }
            
        }
    }

}
