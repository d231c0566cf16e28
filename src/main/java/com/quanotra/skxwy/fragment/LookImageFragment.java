/*
 * Shows one image from a URL in a zoomable view, with a progress bar while it loads and a toast
 * when loading fails. newInstance stores the URL in the arguments, onCreate reads it back,
 * onCreateView binds the views, and onActivityCreated starts the load once those views exist.
 */
package com.quanotra.skxwy.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.framework.view.ZoomImageView;

/**
 * 图片查看
 */
public class LookImageFragment extends BaseFragmet {
    private ZoomImageView iv_image;
    private String mImageUrl;
    private ProgressBar pb_loading;

    /**
     * Passing the URL through arguments lets it be read again when the system re-creates the
     * fragment.
     */
    public static LookImageFragment newInstance(String imagePath) {
        LookImageFragment fragment = new LookImageFragment();
        Bundle args = new Bundle();
        args.putString("url", imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mImageUrl stays null and null is what the loader receives.
        if (getArguments() != null) {
            mImageUrl = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look_image, container, false);
        iv_image = (ZoomImageView) view.findViewById(R.id.iv_image);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here, after onCreateView, because the listener callbacks use pb_loading
        // and iv_image.
        loadImage();
    }

    private void loadImage() {
        ImageLoader.getInstance().displayImage(mImageUrl, iv_image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Each listed failure type maps to its own message; a type not listed would leave
                // message null for the toast.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                showShortToast(message);
                pb_loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The progress bar is hidden on success as well as on failure.
                pb_loading.setVisibility(View.GONE);
            }
        });
    }
}
