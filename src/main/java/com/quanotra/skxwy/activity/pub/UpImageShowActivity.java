/*
 * Lets the user browse picked images by URL and delete one, returning the remaining list to the
 * caller. The "imgUrl" extra loses one "000000" entry and is copied into mImgs. The pager shows it
 * through StringIntruderViewPagerAdapter, starting at the "position" extra, and the title shows
 * the total over the current page number. Deleting removes the current entry and finishes with
 * RESULT_OK, "removePosition" and the shortened list, while the back key and the title's left
 * button finish with RESULT_OK and the list as it is.
 */
package com.quanotra.skxwy.activity.pub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.IntruderViewPagerAdapter;
import com.quanotra.skxwy.adapter.StringIntruderViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 * 
 */
public class UpImageShowActivity extends BaseActivity implements
        View.OnClickListener {

    private ViewPager mViewPager;
    private ImageView[] mImageViews;
    /**
     * Copy of mList that a deletion changes and that is sent back to the caller; the pager adapter
     * keeps mList.
     */
    private ArrayList<String> mImgs = new ArrayList<String>();
    private int nowPosition;

    private PagerAdapter pageAdapter;
    private IntruderViewPagerAdapter viewPagerAdapter;
    private TextView id_title_center;
    private ArrayList<String> mList = new ArrayList<String>();
    private Boolean isPause = false;

    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_up);
        mList = getIntent().getStringArrayListExtra("imgUrl");
        // With no extra or an empty list, initView never runs, so no pager or title is set up.
        if (mList != null && mList.size() > 0) {
            // remove(Object) drops only the first equal entry.
            if (mList.contains("000000")) {
                mList.remove("000000");
            }
            initView();

        }
    }

    private void initView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_title_left))
                .setVisibility(View.VISIBLE);
        // mList has already lost that entry, so mImgs starts with the same URLs.
        mImgs.addAll(mList);
        mImageViews = new ImageView[mImgs.size()];

        if (mImageViews.length == 0) {
            finish();
            return;
        }

        nowPosition = getIntent().getIntExtra("position", 0);

        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The title reads total/current; for example, 5 images on the third page show 5/3,
                // and an empty list shows 0/0.
                if (mImgs.size() == 0) {
                    id_title_center.setText(mImgs
                            .size() + "" + "/" + 0);
                } else {
                    id_title_center.setText(mImgs
                            .size() + "" + "/" + (mViewPager.getCurrentItem() + 1));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter holds mList, not mImgs, so a deletion changes only the returned list before
        // the screen finishes.
        StringIntruderViewPagerAdapter adapter = new StringIntruderViewPagerAdapter(this, mList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(nowPosition);

        $ImageView(R.id.iv_delete).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mImgs != null && mImgs.size() > 0) {
                            // Shadows the field with the page on screen. Example: on the second
                            // page of [a, b, c] it removes b and returns removePosition "1" with
                            // [a, c].
                            int nowPosition = mViewPager.getCurrentItem();
                            mImgs.remove(nowPosition);
                            Intent removeFile = new Intent();
                            removeFile.putExtra("removePosition",
                                    String.valueOf(nowPosition));
                            removeFile.putStringArrayListExtra("imgUrl", mImgs);
                            setResult(RESULT_OK, removeFile);
                            // Finishes only if the screen is not already closing.
                            if (!isFinishing() && !isDestroyed()) {
                                finish();
                            }
                        }
                    }
                });

        // Sets the same total/current title for the first display, before any page change.
        if (mImgs.size() == 0) {
            id_title_center.setText(mImgs.size() + ""
                    + "/" + 0);
        } else {
            id_title_center.setText(mImgs
                    .size() + "" + "/" + (mViewPager.getCurrentItem() + 1));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A delete finishes the screen at once, so the list returned here is always the one with
        // nothing deleted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("imgUrl", mImgs);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The title's left button returns the same result as the back key.
            case R.id.id_title_left:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imgUrl", mImgs);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
