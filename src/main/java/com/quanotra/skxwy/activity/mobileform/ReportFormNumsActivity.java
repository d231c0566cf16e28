package com.quanotra.skxwy.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.RoomMeter;
import com.quanotra.skxwy.entity.XqMeterItem;
import com.quanotra.skxwy.fragment.ReportFormNumFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 抄表 按id查表
 */

public class ReportFormNumsActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    private ViewPagerIndicatorImpl vpi_report_form;     //  指示器
    private ViewPager vp_report_form;                   //  显示
    private List<Fragment> mFragmentList;               //  fragment集合
    private SimpleViewPagerAdapter adapter;
    private ReportFormNumFragment fragment1;
    private ReportFormNumFragment fragment2;
    private List<RoomMeter> roomMeterList;              // 房间
    private XqMeterItem xqMeter;
    private List<RoomMeter> unDoList;               //  未抄的房间号
    private List<RoomMeter> finishList;             //  已抄的房间号
    private int result = 0;
    private EditText et_input_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_form_nums);
        xqMeter = (XqMeterItem) getIntent().getExtras().get("building");
        TextView tv = findViewById(R.id.id_title_center);
        tv.setText(xqMeter.getFileName());
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton ibLeft = findViewById(R.id.btn_title_left);
        ibLeft.setVisibility(View.VISIBLE);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        $TextView(R.id.tv_search).setOnClickListener(this);
        et_input_id = $EditText(R.id.et_input_id);
        vp_report_form = findViewById(R.id.vp_report_form);
        initData();

    }

    private void initData() {
        roomMeterList = DataSupport.where("xqmeteritem_id=?",
                String.valueOf(xqMeter.getId()))
                .find(RoomMeter.class);
        unDoList = new ArrayList<>();
        finishList = new ArrayList<>();
        for (RoomMeter meter : roomMeterList) {
            if ("1".equals(meter.getGone())) {
                finishList.add(meter);
            } else {
                unDoList.add(meter);
            }
        }
        $TextView(R.id.tv_read_num).setText("未抄" + "（" + unDoList.size() + "）");
        $TextView(R.id.tv_unread_num).setText("已抄" + "（" + finishList.size() + "）");
        mFragmentList = new ArrayList<>();
        fragment1 = new ReportFormNumFragment(0, unDoList, xqMeter.getFileName());
        fragment2 = new ReportFormNumFragment(1, finishList, xqMeter.getFileName());
        mFragmentList.add(fragment1);
        mFragmentList.add(fragment2);
        adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        vp_report_form.setAdapter(adapter);
        //  绑定viewpager
        vpi_report_form = findViewById(R.id.vpi_report_form);
        vpi_report_form.addViewPager(vp_report_form, 0);
        vpi_report_form.setOnIndicatorItemClickListener(this);
        $EditText(R.id.et_input_id).setHint("请输入房号");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            roomMeterList = DataSupport.where("xqmeteritem_id=?",
                    String.valueOf(xqMeter.getId()))
                    .find(RoomMeter.class);
            unDoList.clear();
            finishList.clear();
            for (RoomMeter meter : roomMeterList) {
                if ("1".equals(meter.getGone())) {
                    finishList.add(meter);
                } else {
                    unDoList.add(meter);
                }
            }
            int sizeFinish = finishList.size();
            int sizeUn = unDoList.size();
            xqMeter.setMeterReadNum(String.valueOf(sizeFinish));
            xqMeter.setMeterUnReadNum(String.valueOf(sizeUn));
            xqMeter.update(xqMeter.getId());
            $TextView(R.id.tv_read_num).setText("未抄" + "（" + sizeUn + "）");
            $TextView(R.id.tv_unread_num).setText("已抄" + "（" + sizeFinish + "）");
            fragment1.update(unDoList);
            fragment2.update(finishList);

            result = -1;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(result);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                setResult(result);
                finish();
                break;
            case R.id.btn_to_null:
                et_input_id.setText("");
                roomMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(xqMeter.getId()))
                        .find(RoomMeter.class);
                unDoList.clear();
                finishList.clear();
                for (RoomMeter meter : roomMeterList) {
                    if ("1".equals(meter.getGone())) {
                        finishList.add(meter);
                    } else {
                        unDoList.add(meter);
                    }
                }
                int sizeFinish = finishList.size();
                int sizeUn = unDoList.size();
                $TextView(R.id.tv_read_num).setText("未抄" + "（" + sizeUn + "）");
                $TextView(R.id.tv_unread_num).setText("已抄" + "（" + sizeFinish + "）");
                fragment1.update(unDoList);
                fragment2.update(finishList);
                break;
            case R.id.tv_search:
                String inputRommCode = $EditText(R.id.et_input_id).getText().toString();
                if (TextUtils.isEmpty(inputRommCode)) {
                    showShortToast("请输入房号");
                    break;
                } else {
                    List<RoomMeter> list = DataSupport.where("roomcode=?", inputRommCode)
                            .find(RoomMeter.class);
                    if (list.size() == 0) {
                        showShortToast("输入房号不存在");
                        break;
                    } else {
                        unDoList.clear();
                        finishList.clear();
                        for (RoomMeter meter : list) {
                            if ("1".equals(meter.getGone())) {
                                finishList.add(meter);
                            } else {
                                unDoList.add(meter);
                            }
                        }
                        int sizeFinished = finishList.size();
                        int sizeunFinish = unDoList.size();
                        $TextView(R.id.tv_read_num).setText("未抄" + "（" + sizeunFinish + "）");
                        $TextView(R.id.tv_unread_num).setText("已抄" + "（" + sizeFinished + "）");
                        fragment1.update(unDoList);
                        fragment2.update(finishList);
                        if (sizeunFinish == 0) {       //  未抄界面没有数据
                            vp_report_form.setCurrentItem(1);
                        } else {
                            vp_report_form.setCurrentItem(0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View view, int position) {
        vp_report_form.setCurrentItem(position);
    }
}
