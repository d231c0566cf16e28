/*
 * Feeds an ExpandableListView with CheckWork items as groups and their plans as children, using
 * records stored on the device. It shares its row layouts and most of its child logic with the
 * online check-plan list. The group row adds a sign icon driven by the item's isSao flag. The
 * frequency gets a readable unit, and the info icon loads the plan's instruction text from LitePal
 * before opening PlanInstructionActivity. Tapping a child either toasts the next check time or
 * opens CheckInfoEntryLocalActivity for result code 22 with local record ids. Views are cached per
 * row in holders kept in each row's tag.
 */
package com.quanotra.skxwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.check.PlanInstructionActivity;
import com.quanotra.skxwy.activity.checklocal.CheckInfoEntryLocalActivity;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.Plan;
import com.quanotra.skxwy.entity.PlanInstruction;
import com.quanotra.skxwy.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckPlanLocalExpandableAdapter extends BaseExpandableListAdapter {

    private Activity mContext;
    /**
     * Used by reference; the caller must call notifyDataSetChanged after changing it.
     */
    private List<CheckWork> mList;
    /**
     * Forwarded to the local entry screen as the xqId extra and not shown.
     */
    private String xqId;

    public CheckPlanLocalExpandableAdapter(Context context, List<CheckWork> list, String xqId) {
        // The context must be an Activity, or this cast throws ClassCastException;
        // startActivityForResult needs it.
        mContext = (Activity) context;
        mList = list;
        this.xqId = xqId;
    }


    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each CheckWork's plan list must be non-null, because its size is read directly.
        return mList.get(groupPosition).getPlanList().size();
    }

    @Override
    public CheckWork getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Plan getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getPlanList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their group, and hasStableIds returns false, so they are not
        // kept across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        // New group rows look up three views, including the sign icon; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = View.inflate(mContext, R.layout.item_check_list, null);
            groupViewHolder.tv_check_name = (TextView) convertView.findViewById(R.id.tv_check_name);
            groupViewHolder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
            groupViewHolder.iv_result_sign = (ImageView) convertView.findViewById(R.id.iv_result_sign);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        CheckWork checkWork = getGroup(groupPosition);
        groupViewHolder.tv_check_name.setText(checkWork.getObName() + "  " + checkWork.getObCode());
        groupViewHolder.tv_loc.setText("位置：" + checkWork.getObPosition());
        // The sign shows only for isSao exactly "1". Any other value, null included, hides it, and
        // the else branch clears the state left by a recycled row.
        if ("1".equals(checkWork.getIsSao())) {
            groupViewHolder.iv_result_sign.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.iv_result_sign.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.item_check_plan, null);
            childViewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            childViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            childViewHolder.tv_frequency = (TextView) convertView.findViewById(R.id.tv_frequency);
            childViewHolder.view1 = (View) convertView.findViewById(R.id.view1);
            childViewHolder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
            childViewHolder.tv_last_check = (TextView) convertView.findViewById(R.id.tv_last_check);
            childViewHolder.iv_plan_info = (ImageView) convertView.findViewById(R.id.iv_plan_info);
            childViewHolder.tv_delay = (TextView) convertView.findViewById(R.id.tv_delay);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        final Plan plan = getChild(groupPosition, childPosition);
        // Both dates must split on '-' into at least three parts, or indexing throws. Begin parts
        // [Y, M1, D1] and end parts [Y, M2, D2] become "M1-D1至M2-D2".
        String[] times = plan.getPlanBDate().split("-");
        String[] times1 = plan.getPlanEDate().split("-");
        String time = times[1] + "-" + times[2] + "至" + times1[1] + "-" + times1[2];

        childViewHolder.tv_time.setText(time);

        String rateUnit = plan.getPlanRateUnit();
        String unit = "";
        // A switch on a String throws NullPointerException when rateUnit is null, so every plan
        // needs a unit. An unlisted code leaves unit empty.
        switch (rateUnit) {
            case "HY":
                unit = "半年";
                break;
            case "Y":
                unit = "年";
                break;
            case "W":
                unit = "周";
                break;
            case "Q":
                unit = "季";
                break;
            case "D":
                unit = "日";
                break;
            case "M":
                unit = "月";
                break;
        }
        // For example, rate 2 with unit "W" shows "2次/周", while an unlisted unit code shows "2次/".
        childViewHolder.tv_frequency.setText(plan.getPlanRate() + "次/" + unit);

        Date nowDate = new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String today = df.format(nowDate);
        // Defaults to 2 so that a parse failure leaves dayLeft above 1 and keeps tv_pass hidden.
        int dayLeft = 2;
        try {
            dayLeft = DateTimeHelper.daysBetween(today, plan.getPlanEDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both visibility pairs are set in every case because the row may be recycled from another
        // plan.
        boolean eState = DateTimeHelper.timeCompare(today, plan.getPlanEDate(), "yyyy-MM-dd");
        if (eState) {
            childViewHolder.tv_delay.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.tv_delay.setVisibility(View.GONE);
        }
        // tv_pass requires eState false and tv_delay requires it true, so at most one of them is
        // visible.
        if (dayLeft <= 1 && !eState) {
            childViewHolder.tv_pass.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.tv_pass.setVisibility(View.GONE);
        }
        // view1 is always hidden here.
        childViewHolder.view1.setVisibility(View.GONE);

        // Only the exact string "CHECK" picks the check icon; anything else, null included, gets
        // the keep icon.
        if ("CHECK".equals(plan.getPlanType())) {
            childViewHolder.iv_type.setImageResource(R.drawable.icon_check);
        } else {
            childViewHolder.iv_type.setImageResource(R.drawable.icon_keep);
        }

        if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
            // The stored value is parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm with the
            // remaining count. An empty or null time hides the line.
            String lastTime = DateTimeHelper.formatDate(DateTimeHelper.formatString(plan.getNextExecuteTime(),"yyyy-MM-dd HH:mm:ss"),"MM-dd HH:mm");
            childViewHolder.tv_last_check.setText("下次检查" + lastTime + "  剩余" + plan.getLeftCount() + "次");
            childViewHolder.tv_last_check.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.tv_last_check.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so it refers to this row's plan and
        // groupPosition.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once a next execute time exists, a tap only toasts it; without one, the tap
                // opens local data entry.
                if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
                    Toast.makeText(mContext, "下次检查为" + plan.getNextExecuteTime(), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, CheckInfoEntryLocalActivity.class);
                    // Besides the plan and instance ids, the local screen gets the plan's own
                    // record id and the group item's record id as a String.
                    intent.putExtra("id", plan.getId());
                    intent.putExtra("planId", plan.getPlanId());
                    intent.putExtra("instanceId", plan.getInstanceId());
                    intent.putExtra("checkWorkId", String.valueOf(mList.get(groupPosition).getId()));
                    intent.putExtra("obId", mList.get(groupPosition).getObId());
                    intent.putExtra("xqId", xqId);
                    // Request code 22 identifies this result in the host Activity's
                    // onActivityResult.
                    mContext.startActivityForResult(intent, 22);
                }
            }
        });

        childViewHolder.iv_plan_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlanInstructionActivity.class);
                // Runs a LitePal query on the tapped plan's id. Only the first matching row's text
                // is passed; with no match, the screen opens with no planInstruction extra.
                List<PlanInstruction> instructions = DataSupport.where("planid=?", plan.getPlanId()).find(PlanInstruction.class);
                if(instructions != null && instructions.size() > 0){
                    intent.putExtra("planInstruction", instructions.get(0).getPlanInstruction());
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; each child row handles its taps through its own click
        // listener.
        return false;
    }

    /**
     * Adds iv_result_sign to the cached group views because this list shows the isSao sign.
     */
    class GroupViewHolder {
        private TextView tv_check_name;
        private TextView tv_loc;
        private ImageView iv_result_sign;
    }

    /**
     * Holds the child row's views; each field is reset on every bind since rows are reused.
     */
    class ChildViewHolder {
        private ImageView iv_type;
        private TextView tv_time;
        private TextView tv_frequency;
        private View view1;
        private TextView tv_pass;
        private TextView tv_last_check;
        private ImageView iv_plan_info;
        private TextView tv_delay;
    }
}
