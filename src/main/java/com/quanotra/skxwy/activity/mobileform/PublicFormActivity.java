package com.quanotra.skxwy.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.PublicMeter;
import com.quanotra.skxwy.entity.XqMeterItem;
import com.quanotra.skxwy.fragment.PublicFormNumFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Lists the meters of one XqMeterItem in two pages: page 0 holds unread meters and page 1 holds
 * read ones. A meter counts as read when gone equals "1".
 */
public class PublicFormActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

    private XqMeterItem publicMeter;
    private EditText et_input_id;
    private ViewPager vp_report_form;
    private ViewPagerIndicatorImpl vpi_report_form;
    private List<PublicMeter> publicMeterList; //总表
    private List<PublicMeter> readList;
    private List<PublicMeter> unReadList;
    private PublicFormNumFragment fragmant1;
    private PublicFormNumFragment fragmant2;

    /**
     * Starts at 0, which is RESULT_CANCELED. It becomes RESULT_OK only after a child screen
     * returns RESULT_OK, so the caller can tell whether any reading changed.
     */
    private int result = 0; //需要返回值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_form_nums);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry a serializable XqMeterItem under "publicMeter". Its id and file
        // name are used throughout.
        publicMeter = (XqMeterItem) bundle.getSerializable("publicMeter");
        ((TextView) findViewById(R.id.id_title_center)).setText(publicMeter.getFileName());
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        $TextView(R.id.tv_search).setOnClickListener(this);

        et_input_id = $EditText(R.id.et_input_id);

        ViewGroup.LayoutParams lp = btn_title_left.getLayoutParams();
        lp.width = 22;
        lp.height = 40;


        vp_report_form = (ViewPager) findViewById(R.id.vp_report_form);
        $EditText(R.id.et_input_id).setHint("请输入表编号");
        //获取x户表列表
        initData();



    }

    private void initData() {
        // Loads only the rows whose xqmeteritem_id equals this item's id.
        publicMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(publicMeter.getId())).find(PublicMeter.class);
        readList = new ArrayList<>();
        unReadList = new ArrayList<>();
        for (PublicMeter ls : publicMeterList) {
            // Only the exact string "1" counts as read. Null or any other value goes to the unread
            // list.
            if ("1".equals(ls.getGone())) {
                readList.add(ls);
            } else {
                unReadList.add(ls);
            }
        }
        // tv_read_num receives the unread count and tv_unread_num receives the read count. The
        // refresh and search paths keep this same pairing.
        $TextView(R.id.tv_read_num).setText("未抄（" + unReadList.size() + "）");
        $TextView(R.id.tv_unread_num).setText("已抄（" + readList.size() + "）");
        List<Fragment> list = new ArrayList<>();
        // Index 0 is unread and index 1 is read. The search branch's setCurrentItem calls depend
        // on this order.
        fragmant1 = new PublicFormNumFragment(0, unReadList);
        fragmant2 = new PublicFormNumFragment(1, readList);
        list.add(fragmant1);
        list.add(fragmant2);
        SimpleViewPagerAdapter simpleViewPagerAdapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), list);
        vp_report_form.setAdapter(simpleViewPagerAdapter);
        vpi_report_form = (ViewPagerIndicatorImpl) findViewById(R.id.vpi_report_form);
        vpi_report_form.addViewPager(vp_report_form, 0);
        vpi_report_form.setOnIndicatorItemClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the title-left button, so a change is reported
        // either way.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(result);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //刷新列表
            publicMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(publicMeter.getId())).find(PublicMeter.class);
            readList.clear();
            unReadList.clear();
            for (PublicMeter ls : publicMeterList) {
                if ("1".equals(ls.getGone())) {
                    readList.add(ls);
                } else {
                    unReadList.add(ls);
                }
            }
            int yiChao = readList.size();
            int weiChao = unReadList.size();
            $TextView(R.id.tv_read_num).setText("未抄（" + weiChao + "）");
            $TextView(R.id.tv_unread_num).setText("已抄（" + yiChao + "）");
            // Only this path writes the counts back to the XqMeterItem row, as strings. For
            // example, 3 read and 5 unread are stored as "3" and "5".
            publicMeter.setMeterReadNum(String.valueOf(yiChao));
            publicMeter.setMeterUnReadNum(String.valueOf(weiChao));
            publicMeter.update(publicMeter.getId());

            fragmant1.update(unReadList);
            fragmant2.update(readList);
            result = RESULT_OK;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                setResult(result);
                finish();
                break;
            case R.id.btn_to_null:  //刷新
                // Clearing the search box and reloading by item id undoes a previous search's
                // narrowed lists. The stored counts are not rewritten here.
                et_input_id.setText("");

                publicMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(publicMeter.getId())).find(PublicMeter.class);
                readList.clear();
                unReadList.clear();
                for (PublicMeter ls : publicMeterList) {
                    if ("1".equals(ls.getGone())) {
                        readList.add(ls);
                    } else {
                        unReadList.add(ls);
                    }
                }
                int yiChao = readList.size();
                int weiChao = unReadList.size();
                $TextView(R.id.tv_read_num).setText("未抄（" + weiChao + "）");
                $TextView(R.id.tv_unread_num).setText("已抄（" + yiChao + "）");

                fragmant1.update(unReadList);
                fragmant2.update(readList);
                break;
            case R.id.tv_search:
                String meterCode = $EditText(R.id.et_input_id).getText().toString();
                if (TextUtils.isEmpty(meterCode)) {
                    showShortToast("请输入表编号");
                } else {
                    // Matches metercode by exact equality across all stored PublicMeter rows,
                    // without the xqmeteritem_id filter used elsewhere.
                    List<PublicMeter> publicMeterListSearch = DataSupport.where("metercode=?", meterCode).find(PublicMeter.class);
                    // With no match, the current lists and counts stay as they were.
                    if (publicMeterListSearch.size() == 0) {
                        showShortToast("输入表编号不存在");
                    } else {
                        readList.clear();
                        unReadList.clear();
                        for (PublicMeter ls : publicMeterListSearch) {
                            if ("1".equals(ls.getGone())) {
                                readList.add(ls);
                            } else {
                                unReadList.add(ls);
                            }
                        }
                        int yiChaoo = readList.size();
                        int weiChaoo = unReadList.size();
                        $TextView(R.id.tv_read_num).setText("未抄（" + weiChaoo + "）");
                        $TextView(R.id.tv_unread_num).setText("已抄（" + yiChaoo + "）");

                        fragmant1.update(unReadList);
                        fragmant2.update(readList);
                        //判断跳转到已抄还是未抄
                        if ("1".equals(publicMeterListSearch.get(0).getGone())) {
                            vp_report_form.setCurrentItem(1);
                        } else {
                            vp_report_form.setCurrentItem(0);
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onIndicatorItemClick(View v, int position) {
        vp_report_form.setCurrentItem(position);
    }
}
