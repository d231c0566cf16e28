/*
 * Shows a QR code image loaded from a URL, along with a title and an amount, plus two tappable
 * text views that report to two separate callbacks. The constructor only stores the three strings.
 * onCreate inflates the layout, turns off cancel-on-outside-touch and then calls initView.
 * initView looks up the views, starts loading the image through the shared ImageLoader and wires
 * the taps.
 */
package com.quanotra.skxwy.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;

public class WechatDialog extends Dialog {


    /**
     * Called when the share text view is tapped.
     */
    private OnClickListener onClickListener;
    /**
     * Called when the pay-selector text view is tapped.
     */
    private OnSelectClickListener onSelectClickListener;

    public OnSelectClickListener getOnSelectClickListener() {
        return onSelectClickListener;
    }

    public void setOnSelectClickListener(OnSelectClickListener onSelectClickListener) {
        this.onSelectClickListener = onSelectClickListener;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private ImageView iv_qr_code;
    private TextView tv_wechat_share;
    private TextView tv_title;
    private TextView tv_receive_money;
    private TextView tv_selector_pay;

    /**
     * These are applied only once, in initView, when the dialog is first created.
     */
    private String url,title,money;

    public WechatDialog(Context context, String url,String title,String money) {
        super(context);
        this.url = url;
        this.title = title;
        this.money = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wechat);

        // Touches outside the dialog no longer close it, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        // The image loads asynchronously, so the dialog can appear before the QR code is shown.
        ImageLoader.getInstance().displayImage(url,iv_qr_code);
        tv_wechat_share = (TextView) findViewById(R.id.tv_wechat_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_receive_money = (TextView) findViewById(R.id.tv_receive_money);
        tv_receive_money.setText(money);
        tv_selector_pay = (TextView)findViewById(R.id.tv_selector_pay);
        // The lambdas read the listener fields at tap time, so the setters can be called after the
        // dialog is shown, as long as it is before the tap.
        tv_selector_pay.setOnClickListener(v -> {
            onSelectClickListener.onClick();
        });
        tv_wechat_share.setOnClickListener(v -> {
            onClickListener.onClick();
        });
    }

    public interface OnClickListener{
        void onClick();
    }

    public interface OnSelectClickListener{
        void onClick();
    }
}
