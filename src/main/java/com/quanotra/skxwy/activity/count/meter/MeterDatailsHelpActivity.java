/*
 * Shows a fixed help screen that explains the figures on the meter statistics detail page. The
 * layout supplies all the text, so the code only sets the title and makes the back area close the
 * screen.
 */
package com.quanotra.skxwy.activity.count.meter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;

/**
 * 能源统计详情的帮助：说明详情页各项数据（总表、室内/回收用量、分摊损耗与收益、应交实收等）的含义。
 */
public class MeterDatailsHelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_datails_help);
        initView();
    }

    private void initView() {
        TextView tv_header_title = (TextView) findViewById(R.id.id_title_center);
        tv_header_title.setText("帮助说明");
        ImageButton ib_back = (ImageButton) findViewById(R.id.btn_title_left);
        ib_back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        // The click listener goes on the surrounding RelativeLayout, not on the ImageButton, so
        // onClick matches on id_title_left.
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
