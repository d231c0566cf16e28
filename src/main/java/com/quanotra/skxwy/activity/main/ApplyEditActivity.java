/*
 * Builds a two-level, always-expanded list of menu entries from the Apply table stored through
 * LitePal. Rows with an empty parent id become groups, and rows whose parent id matches a group's
 * menu id become its children. Each child is given an icon resource chosen by its menu id. A child
 * is kept only if the "menuIdList" intent extra is present, not empty, and either lists its id or
 * the id is one of a fixed set. A group is shown only if it has kept children and its own id is
 * listed. Both the title-bar back button and the hardware back key broadcast "ACTION_LINKLIST"
 * with tab "menu" and then finish.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.adapter.ApplyEditExpandableAdapter;
import com.quanotra.skxwy.entity.Apply;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 功能:应用编辑
 */

public class ApplyEditActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView elv_apply_list;
    /**
     * Parallel lists: mChildList.get(i) holds the children shown under mGroupList.get(i). They are
     * appended together in initData, so their sizes stay equal.
     */
    private List<Apply> mGroupList= new ArrayList<>();
    private List<List<Apply>> mChildList= new ArrayList<>();
    /**
     * Can be null when the extra is missing. Null or empty hides every group, because both the
     * child and the group checks require it to be non-empty.
     */
    private ArrayList<String> menuIdList;
    private List<Apply> applyList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_edit);
        initView();
    }

    private void initView() {
        menuIdList=getIntent().getStringArrayListExtra("menuIdList");
        TextView tv_contacts = (TextView) findViewById(R.id.id_title_center);
        tv_contacts.setText("应用编辑");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        RelativeLayout left_btn = (RelativeLayout) findViewById(R.id.id_title_left);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        //组件的点击事件，这里设置清除默认的点击关闭的动作
        elv_apply_list = (ExpandableListView)findViewById( R.id.elv_apply_list );
        // Always expands and consumes the click, so the user can never collapse a group.
        elv_apply_list.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                elv_apply_list.expandGroup(groupPosition);
                return true; // 注意，这里返回true表示拦截消息，不处理默认的点击关闭事件
            }
        } );
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获取原生功能表
        applyList = DataSupport.findAll(Apply.class);
        // For every top-level row, the inner loop rescans the whole table, giving n×n comparisons.
        // Table order decides both group order and child order.
        for (int k = 0; k < applyList.size(); k++) {
            Apply apply = applyList.get(k);
            // A null or empty parent id marks a group row. All other rows are only reached as
            // children in the inner loop.
            if (TextUtils.isEmpty(apply.getParentMenuId())) {
                List<Apply> ApplyNewList = new ArrayList<>();
                for (int i=0; i<applyList.size();i++) {
                    Apply apply1 = applyList.get(i);
                    // The null check skips child rows that have no parent id. Those are the group
                    // rows themselves, and a group is never listed as its own child.
                    if (apply1.getParentMenuId() != null && apply1.getParentMenuId().equals(apply.getMenuId())) {
                        //icon  图片设置
                        if ("AppWyOaNotify".equals(apply1.getMenuId())) {
                            // The icon is set on the loaded object whether or not the child passes
                            // the filter below. This code does not write it back to the database.
                            apply1.setImageRes(R.drawable.work_notice);
                        } else if ("AppWyOaApprove".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_project);
                        } else if ("AppWyHrApprove".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_hr);
                        } else if ("AppWyXqApprove".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_admi);
                        } else if ("AppWyIncident".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_event);
                        } else if ("AppWyCustService".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_client);
                        } else if ("AppWyFeeReceive".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_move);
                        } else if ("AppWyChargeAccount".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_icon_moeny);
                        } else if ("AppWyMeterReading".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.meter_read);
                        } else if ("AppWyMyJob".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.app_work_task);
                        } else if ("AppWyReportXqIncome".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.xq_income);
                        } else if ("AppWyReportWyFeeRate".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.wuye_fee_rate);
                        } else if ("AppWyReportNoRecByYear".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.wy_no_rec);
                        } else if ("AppWyKnow".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_knowledge);
                        } else if ("AppWyAttend".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_clock_line);
                        } else if ("AppWyReportService".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_service);
                        } else if ("AppWyReportMeter".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_meter);
                        } else if ("AppWyCustNotify".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_cust_notify);
                        } else if ("AppWyOwnerInfo".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_ower_info);
                        } else if ("AppWyInspection".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_check);
                        } else if ("AppWyEquipmentIedger".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_parameter);
                        } else if ("AppWyDecoration".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_work_renovation);
                        } else if ("AppWyInfReleasePass".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_release);
                        } else if ("AppWyQuality".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_quality);
                        } else if ("AppWyOB".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_check);
                        } else if ("AppWyOB1".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_check_local);
                        } else if ("AppWyExam".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_onlin_exam);
                        } else if ("AppWyHome".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_work_join);
                        } else if ("AppWyDailyInspection".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_daily_check);
                        } else {
                            // Any id not matched above falls back to the same icon as
                            // "AppWyOaApprove". Ids such as "AppWyPlan" that pass the filter still
                            // get this default.
                            apply1.setImageRes(R.drawable.work_project);
                        }
                        // For example, with menuIdList = [G, C1] and group G having children C1,
                        // "AppWyExam" and X, C1 is kept because it is listed, and "AppWyExam" is
                        // kept because it is in the fixed set. X is dropped, so G shows two
                        // children.
                        if (menuIdList!=null&&menuIdList.size()>0&&(menuIdList.contains(apply1.getMenuId())||"AppWyDecoration".equals(apply1.getMenuId())||"AppWyQuality".equals(apply1.getMenuId())||"AppWyOB".equals(apply1.getMenuId())||"AppWyExam".equals(apply1.getMenuId())||"AppWyHome".equals(apply1.getMenuId())||"AppWyDailyInspection".equals(apply1.getMenuId())||"AppWyOB1".equals(apply1.getMenuId())||"AppWyPlan".equals(apply1.getMenuId())||
                                "AppWyMeterReading".equals(apply1.getMenuId())||"AppWyReportMeter".equals(apply1.getMenuId()))) {//修改范围(特殊数据)
                            ApplyNewList.add(apply1);
                        }
                    }
                }
                // A listed group with no surviving children is skipped, and so is an unlisted
                // group with children.
                if (ApplyNewList.size()>0){
                    if (menuIdList!=null&&menuIdList.size()>0&&menuIdList.contains(apply.getMenuId())){
                        mGroupList.add(apply);
                        mChildList.add(ApplyNewList);
                    }
                }

            }

        }
//匹配组，组织数据
        ApplyEditExpandableAdapter adapter = new ApplyEditExpandableAdapter(mGroupList,mChildList,this);
        // The adapter receives the two lists, which are fully built by this point.
        elv_apply_list.setAdapter(adapter);
        // Every group starts expanded. Together with the group click handler, they stay that way.
        for (int i = 0; i < mGroupList.size(); i++) {
            elv_apply_list.expandGroup(i);
        }


    }

    /**
     * 返回键监听* 监听返回键，实现我们需要自定义的安全退出操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted. It sends the same broadcast as the title-bar button,
        // and returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "menu");
            sendBroadcast(intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Mirrors the back-key path so both exits notify the listener of "ACTION_LINKLIST"
            // with tab "menu" before finishing.
            case R.id.id_title_left:
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "menu");
                sendBroadcast(intent);
                this.finish();
                break;
            default:
                break;
        }
    }
}
