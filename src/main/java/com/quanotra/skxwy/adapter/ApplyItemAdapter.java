/*
 * Binds Apply menu entries to grid cells that show an icon, a name and an optional count badge,
 * and turns a tap on a cell into navigation to the matching screen. On each click the entry's menu
 * id is compared against fixed strings in one if/else chain, so an id that matches no branch does
 * nothing. Many branches first query LitePal for a stored AssestChoose row whose type equals the
 * menu id, to decide whether a project still has to be chosen. When no row exists but
 * APPCache.user already has a project id, most of those branches save a row from the cached user
 * and open the module directly, so the next tap finds the row and skips the check.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.account.ChargeAccountActivity;
import com.quanotra.skxwy.activity.approve.ApproveMainActivity;
import com.quanotra.skxwy.activity.check.CheckMainActivity;
import com.quanotra.skxwy.activity.checklocal.CheckLocalMainActivity;
import com.quanotra.skxwy.activity.count.income.XqIncomeTimeActivtiy;
import com.quanotra.skxwy.activity.count.meter.MeterCountMainActivity;
import com.quanotra.skxwy.activity.count.service.ServiceCountTimeActivtiy;
import com.quanotra.skxwy.activity.count.wy.WyChargeCountDatailsActivity;
import com.quanotra.skxwy.activity.count.xqarrear.XqArrearageMainActivity;
import com.quanotra.skxwy.activity.daycheck.DayCheckMainActivity;
import com.quanotra.skxwy.activity.exam.ExamMainActivity;
import com.quanotra.skxwy.activity.homejoin.HomeJoinMainActivity;
import com.quanotra.skxwy.activity.konwledge.KnowledgeActivity;
import com.quanotra.skxwy.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.skxwy.activity.mobileform.ReportFormsHomeActivity;
import com.quanotra.skxwy.activity.notify.CustomNotifyMainActivity;
import com.quanotra.skxwy.activity.notify.OaNotifyMainActivity;
import com.quanotra.skxwy.activity.owerinfo.QueryOwerMainActivity;
import com.quanotra.skxwy.activity.pub.ChooseBuildingActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.activity.quality.QualityCheckPlanMainActivity;
import com.quanotra.skxwy.activity.release.ReleaseActivity;
import com.quanotra.skxwy.activity.renovation.RenovationMainActivity;
import com.quanotra.skxwy.activity.service.ServiceMainActivity;
import com.quanotra.skxwy.activity.task.TaskActivity;
import com.quanotra.skxwy.entity.Apply;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.util.APPCache;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One adapter instance serves one grid, and ApplyNewExpandableAdapter creates one per group.
 */
public class ApplyItemAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, and a position indexes straight into it, so
     * the caller must keep it non-null.
     */
    private List<Apply> mList;
    /**
     * Used both to inflate cells and to start every activity from the click listener.
     */
    private Context context;


    public ApplyItemAdapter(Context context, List<Apply> mList) {

        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Apply getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes; BaseAdapter's
        // default hasStableIds() returns false, which matches this.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Standard recycling: a cell is inflated once and its child views are cached in a
        // ViewHolder kept as the view's tag, so a recycled cell skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_apply_new, null);
            viewHolder.iv_apply_img = (ImageView) convertView.findViewById(R.id.iv_apply_img);
            viewHolder.tv_apply_name = (TextView) convertView.findViewById(R.id.tv_apply_name);

            viewHolder.tv_dot = (TextView) convertView.findViewById(R.id.tv_dot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener created in initEvent can capture this row's entry.
        final Apply apply = getItem(position);

        viewHolder.tv_apply_name.setText(apply.getMenuName());
        viewHolder.iv_apply_img.setImageResource(apply.getImageRes());
        // The badge is hidden for a null or empty count and for the exact string "0"; any other
        // text shows it, and Integer.valueOf below throws NumberFormatException if the text is not
        // a number.
        if (!TextUtils.isEmpty(apply.getUndoNum()) && !"0".equals(apply.getUndoNum())) {
            viewHolder.tv_dot.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so "150" shows as "99+" in size 10 to fit the dot, while
            // "7" shows as "7" in size 12.
            if (Integer.valueOf(apply.getUndoNum()) > 99) {
                viewHolder.tv_dot.setText("99+");
                viewHolder.tv_dot.setTextSize(10);
            } else {
                viewHolder.tv_dot.setText(apply.getUndoNum());
                viewHolder.tv_dot.setTextSize(12);
            }

        } else {
            // Must be set explicitly because a recycled cell may still show the badge of the entry
            // it displayed before.
            viewHolder.tv_dot.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that a recycled cell never keeps the click
        // target of its previous entry.
        initEvent(convertView, apply);

        return convertView;
    }

    /**
     * The whole cell is the click target; the entry's menu id alone picks the destination, and the
     * menu name is passed on as the screen title only in some branches.
     */
    private void initEvent(View v, final Apply apply) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //我的通知
                if ("AppWyOaNotify".equals(apply.getMenuId())) {
                    // The menu name becomes the "title" extra so the opened screen shows the same
                    // label as the cell.
                    Intent intent = new Intent(context, OaNotifyMainActivity.class);
                    intent.putExtra("title", apply.getMenuName());
                    context.startActivity(intent);
                }
                //我的审批
                else if ("AppWyOaApprove".equals(apply.getMenuId())) {
                    // The three approval ids open the same ApproveMainActivity and differ only in
                    // bizKind: BizOa, BizHr or BizProject.
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("bizKind", "BizOa");
                    intent.putExtra("title", apply.getMenuName());
                    context.startActivity(intent);
                } else if ("AppWyHrApprove".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("bizKind", "BizHr");
                    intent.putExtra("title", apply.getMenuName());
                    context.startActivity(intent);
                } else if ("AppWyXqApprove".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("bizKind", "BizProject");
                    intent.putExtra("title", apply.getMenuName());
                    context.startActivity(intent);
                }
                //客户服务
                else if ("AppWyCustService".equals(apply.getMenuId())) {
                    // Customer service gets its own screen but follows the same bizKind-plus-title
                    // pattern, with BizSr.
                    Intent intent = new Intent(context, ServiceMainActivity.class);
                    intent.putExtra("bizKind", "BizSr");
                    intent.putExtra("title", apply.getMenuName());
                    context.startActivity(intent);
                }
                //我的报事
                else if ("AppWyIncident".equals(apply.getMenuId())) {
                    // Incidents reuse the approval screen with bizKind BizEvent.
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("title", apply.getMenuName());
                    intent.putExtra("bizKind", "BizEvent");
                    context.startActivity(intent);
                }
                //公司知识
                else if ("AppWyKnow".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, KnowledgeActivity.class);
                    context.startActivity(intent);
                }
                //收费到帐
                else if ("AppWyFeeReceive".equals(apply.getMenuId())) {

                    Intent intent;

                    // The fee module needs both a project and a building. This branch reads every
                    // stored row of type AppWyFeeReceive, and it never checks whether the cached
                    // user has a project id.
                    List<AssestChoose> all = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
                    if (all == null || all.size() == 0) {
                        AssestChoose s = new AssestChoose();
                        s.setType("AppWyFeeReceive");
                        s.setXqId(APPCache.user.getXqId());
                        s.setXqName(APPCache.user.getXqName());
                        // Saved before the building chooser starts, so a later tap takes the else
                        // branch, where only the building id decides.
                        s.save();

                        intent = new Intent(context, ChooseBuildingActivity.class);

                        intent.putExtra("order", "1");

                    } else {

                        // Only the first matching row is checked. An empty building id sends the
                        // user back to the building chooser, and a filled one opens the fee home
                        // screen.
                        if (TextUtils.isEmpty(all.get(0).getBuildingId())) {
                            intent = new Intent(context, ChooseBuildingActivity.class);
                            intent.putExtra("order", "1");
                        } else {
                            intent = new Intent(context, MobileFeeHomeActivity.class);
                        }
                    }

                    // Exactly one of the three intents built above is started.
                    context.startActivity(intent);


                }
                //我的收费
                else if ("AppWyChargeAccount".equals(apply.getMenuId())) {
                    //查询缓存数据：有上次选择的项目则直接进入，否则进入项目选择
                    List<AssestChoose> enterExpense = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
                    // Unlike the OB-style branches below, this one has no fallback to the cached
                    // user's project: without a stored row it always opens the project chooser
                    // with type AppWyChargeAccount and order "1".
                    if (enterExpense == null || enterExpense.size() == 0) {
                        Intent intent = new Intent(context, XqChooseActivity.class);
                        intent.putExtra("type", "AppWyChargeAccount");
                        intent.putExtra("order", "1");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ChargeAccountActivity.class);
                        context.startActivity(intent);
                    }
                }
                //我的任务
                else if ("AppWyMyJob".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, TaskActivity.class);
                    context.startActivity(intent);
                }
                //服务统计
                else if ("AppWyReportService".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, ServiceCountTimeActivtiy.class);
                    context.startActivity(intent);
                }
                //抄表统计
                else if ("AppWyReportMeter".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, MeterCountMainActivity.class);
                    context.startActivity(intent);
                }
                //客户信息
                else if ("AppWyOwnerInfo".equals(apply.getMenuId())) {
                    // Owner info follows the same rule: no stored row means the project chooser,
                    // otherwise the query screen opens directly.
                    List<AssestChoose> ownerInfo = DataSupport.where("type=?", "AppWyOwnerInfo").find(AssestChoose.class);
                    if (ownerInfo == null || ownerInfo.size() == 0) {
                        Intent intent = new Intent(context, XqChooseActivity.class);
                        intent.putExtra("type", "AppWyOwnerInfo");
                        intent.putExtra("order", "1");
                        context.startActivity(intent);
                    } else {

                        Intent intent = new Intent(context, QueryOwerMainActivity.class);
                        context.startActivity(intent);
                    }
                }
                //安全巡检
                else if ("AppWyInspection".equals(apply.getMenuId())) {
                    // Inspection and OB share CheckMainActivity, and the "type" extra tells them
                    // apart; here neither branch saves a row.
                    List<AssestChoose> checkChoose = DataSupport.where("type=?", "AppWyInspection").find(AssestChoose.class);
                    if (checkChoose == null || checkChoose.size() == 0) {
                        Intent intent = new Intent(context, XqChooseActivity.class);
                        intent.putExtra("type", "AppWyInspection");
                        intent.putExtra("order", "1");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CheckMainActivity.class);
                        intent.putExtra("type", "AppWyInspection");
                        context.startActivity(intent);
                    }
                }
                //OB
                else if ("AppWyOB".equals(apply.getMenuId())) {
                    List<AssestChoose> ob = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
                    if (ob == null || ob.size() == 0) {
                        Intent intent;
                        //如果缓存用户信息中存在小区，则跳过小区选择进入
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyOB");
                            intent.putExtra("order", "1");
                        } else {

                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyOB");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            // Saving here means the next tap finds a row and goes straight to the
                            // else branch.
                            choose.save();

                            intent = new Intent(context, CheckMainActivity.class);
                            intent.putExtra("type", "AppWyOB");

                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CheckMainActivity.class);
                        intent.putExtra("type", "AppWyOB");
                        context.startActivity(intent);
                    }
                }
                //OB1本地
                else if ("AppWyOB1".equals(apply.getMenuId())) {
                    // Same flow as AppWyOB, but the destination is CheckLocalMainActivity and rows
                    // are kept under their own type, AppWyOB1, so each module remembers its
                    // project separately.
                    List<AssestChoose> ob = DataSupport.where("type=?", "AppWyOB1").find(AssestChoose.class);
                    if (ob == null || ob.size() == 0) {
                        Intent intent;
                        //如果缓存用户信息中存在小区，则跳过小区选择进入
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyOB1");
                            intent.putExtra("order", "1");
                        } else {

                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyOB1");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();

                            intent = new Intent(context, CheckLocalMainActivity.class);

                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CheckLocalMainActivity.class);
                        intent.putExtra("type", "AppWyOB1");
                        context.startActivity(intent);
                    }
                }
                //装修管理
                else if ("AppWyDecoration".equals(apply.getMenuId())) {
                    Intent intent;
                    // Decoration management uses the OB-style flow: a stored row, or a cached
                    // project id, which is saved first, leads directly to RenovationMainActivity,
                    // and otherwise the chooser opens.
                    List<AssestChoose> rm = DataSupport.where("type=?", "AppWyDecoration").find(AssestChoose.class);
                    if (rm == null || rm.size() == 0) {
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyDecoration");
                            intent.putExtra("order", "1");
                        } else {
                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyDecoration");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();

                            intent = new Intent(context, RenovationMainActivity.class);

                        }

                    } else {
                        intent = new Intent(context, RenovationMainActivity.class);

                    }
                    context.startActivity(intent);

                    //质量检查
                } else if ("AppWyQuality".equals(apply.getMenuId())) {
                    Intent intent;
                    // Here the query only decides whether a row is saved. Without one, a row is
                    // saved from the cached user even if its project id is empty, and both paths
                    // open QualityCheckPlanMainActivity.
                    List<AssestChoose> rm = DataSupport.where("type=?", "AppWyQuality").find(AssestChoose.class);
                    if (rm == null || rm.size() == 0) {
                        AssestChoose choose = new AssestChoose();
                        choose.setType("AppWyQuality");
                        choose.setXqId(APPCache.user.getXqId());
                        choose.setXqName(APPCache.user.getXqName());
                        choose.save();
                        intent = new Intent(context, QualityCheckPlanMainActivity.class);

                    } else {
                        intent = new Intent(context, QualityCheckPlanMainActivity.class);

                    }
                    context.startActivity(intent);

                } else if ("AppWyHome".equals(apply.getMenuId())) {
                    Intent intent;
                    // Same OB-style flow, leading to HomeJoinMainActivity under type AppWyHome.
                    List<AssestChoose> rm = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class);
                    if (rm == null || rm.size() == 0) {
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyHome");
                            intent.putExtra("order", "1");
                        } else {
                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyHome");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();
                            intent = new Intent(context, HomeJoinMainActivity.class);

                        }

                    } else {
                        intent = new Intent(context, HomeJoinMainActivity.class);

                    }
                    context.startActivity(intent);

                } else if ("AppWyDailyInspection".equals(apply.getMenuId())) {
                    Intent intent;
                    // Same OB-style flow, leading to DayCheckMainActivity under type
                    // AppWyDailyInspection.
                    List<AssestChoose> ify = DataSupport.where("type=?", "AppWyDailyInspection").find(AssestChoose.class);
                    if (ify == null || ify.size() == 0) {
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyDailyInspection");
                            intent.putExtra("order", "1");
                        } else {
                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyDailyInspection");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();

                            intent = new Intent(context, DayCheckMainActivity.class);

                        }

                    } else {
                        intent = new Intent(context, DayCheckMainActivity.class);

                    }
                    context.startActivity(intent);
                } else if ("AppWyCustNotify".equals(apply.getMenuId())) {
                    Intent intent;
                    // Same OB-style flow, but the chooser receives order "2" instead of "1".
                    List<AssestChoose> ob = DataSupport.where("type=?", "AppWyCustNotify").find(AssestChoose.class);
                    if (ob == null || ob.size() == 0) {
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyCustNotify");
                            intent.putExtra("order", "2");
                        } else {
                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyCustNotify");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();

                            intent = new Intent(context, CustomNotifyMainActivity.class);

                        }

                    } else {
                        intent = new Intent(context, CustomNotifyMainActivity.class);

                    }
                    context.startActivity(intent);
                } else if ("AppWyMeterReading".equals(apply.getMenuId())) {
                    Intent intent;
                    // Same OB-style flow, leading to ReportFormsHomeActivity under type
                    // AppWyMeterReading.
                    List<AssestChoose> rm = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
                    if (rm == null || rm.size() == 0) {
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyMeterReading");
                            intent.putExtra("order", "1");
                        } else {
                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyMeterReading");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();

                            intent = new Intent(context, ReportFormsHomeActivity.class);

                        }

                    } else {
                        intent = new Intent(context, ReportFormsHomeActivity.class);

                    }
                    context.startActivity(intent);
                } else if ("AppWyReportXqIncome".equals(apply.getMenuId())) {
                    // The three report branches pass a fixed title string rather than the entry's
                    // menu name and open their screens without any project lookup.
                    Intent intent = new Intent(context, XqIncomeTimeActivtiy.class);
                    intent.putExtra("title", "项目收费统计");
                    context.startActivity(intent);

                }

                //项目收费率
                else if ("AppWyReportWyFeeRate".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, WyChargeCountDatailsActivity.class);
                    intent.putExtra("title", "本年收费率统计");
                    context.startActivity(intent);
                }
                //项目尚欠
                else if ("AppWyReportNoRecByYear".equals(apply.getMenuId())) {
                    Intent intent = new Intent(context, XqArrearageMainActivity.class);
                    intent.putExtra("title", "项目尚欠统计");
                    context.startActivity(intent);
                }
                //在线考试
                else if ("AppWyExam".equals(apply.getMenuId())) {
                    // The exam screen opens with no extras and no project lookup.
                    Intent intent = new Intent(context, ExamMainActivity.class);
                    context.startActivity(intent);
                }
                //物业发布
                else if ("AppWyInfReleasePass".equals(apply.getMenuId())) {
                    Intent intent;
                    // Same OB-style flow as customer notify, including order "2" for the chooser,
                    // leading to ReleaseActivity.
                    List<AssestChoose> ify = DataSupport.where("type=?", "AppWyInfReleasePass").find(AssestChoose.class);
                    if (ify == null || ify.size() == 0) {
                        if (TextUtils.isEmpty(APPCache.user.getXqId())) {
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyInfReleasePass");
                            intent.putExtra("order", "2");
                        } else {
                            AssestChoose choose = new AssestChoose();
                            choose.setType("AppWyInfReleasePass");
                            choose.setXqId(APPCache.user.getXqId());
                            choose.setXqName(APPCache.user.getXqName());
                            choose.save();

                            intent = new Intent(context, ReleaseActivity.class);

                        }

                    } else {
                        intent = new Intent(context, ReleaseActivity.class);

                    }
                    context.startActivity(intent);
                }
            }
        });
    }


    /**
     * Holds the three child views found once at inflation, stored as the cell's tag.
     */
    class ViewHolder {
        private ImageView iv_apply_img;
        private TextView tv_apply_name;
        private TextView tv_dot;
    }
}
