/*
 * Shows a splash advertisement image for three seconds and then opens MainActivity with an
 * "isUpdate" flag. The image URL and an optional link target arrive as intent extras. The Handler
 * message is the only way forward, and the isTrue flag decides whether it is acted on. Tapping the
 * image cancels the timer and opens the link in WorkWebActivity. When that screen returns, a
 * shorter 500 ms timer resumes the jump, and onDestroy drops any message still pending.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.web.WorkWebActivity;

import cz.msebera.android.httpclient.util.TextUtils;

public class AdvertisementActivity extends BaseActivity {
    private String html;
    private boolean isTrue = true;
    private ProgressBar adv_progress;

    /**
     * Opens MainActivity and finishes this screen, but only while isTrue is set. Both the 3000 ms
     * and the 500 ms timers post what = 0, so removeMessages(0) cancels either one.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isTrue) {
                Intent intent = new Intent(AdvertisementActivity.this, MainActivity.class);
                intent.putExtra("isUpdate", true);
                startActivity(intent);
                AdvertisementActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        initView();
    }

    private void initView() {
        adv_progress = (ProgressBar) findViewById(R.id.adv_progress);
        ImageView iv_transition = (ImageView) findViewById(R.id.iv_transition);
        //初始数据
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("imageUrl");
        //图片
        ImageLoader.getInstance().displayImage(imageUrl, iv_transition, null, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                adv_progress.setVisibility(View.GONE);
            }
        });
        // The link is read after the image load is started. The 3000 ms jump is queued right after
        // this, whether or not the image has finished loading.
        html = intent.getStringExtra("imageHtml");
        //延时跳转
        handle.sendEmptyMessageDelayed(0, 3000);

        //图片点击事件
        if (!TextUtils.isEmpty(html)) {
            // The listener is attached only when a link exists, so an empty or missing "imageHtml"
            // makes the image inert and the timer always runs out.
            iv_transition.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing isTrue and removing message 0 both stop the jump while the web page
                    // is open, even if a message is already being dispatched.
                    isTrue = false;
                    handle.removeMessages(0);
                    Intent intent = new Intent(AdvertisementActivity.this, WorkWebActivity.class);
                    intent.putExtra("url", html);
                    startActivityForResult(intent, 11);
                }
            });
        }
    }

    /**
     * 接收WebActivity关闭时回传的数据，进入Main页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 matches the click above, and resultCode and data are ignored. Returning
        // from the web page by any means resumes the jump after 500 ms.
        if (requestCode == 11) {
            isTrue = true;
            handle.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message so a delayed jump cannot start MainActivity after this
        // screen is gone.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
