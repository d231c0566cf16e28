/*
 * Shows each room's arrears (RoomArrear) as an expandable group whose children are the single dues
 * (ArrearBean), with selection held as strings in the isChoose fields of the data. A group row
 * sums its dues and shows a none, some or all selection icon, and a child row shows a checkbox.
 * Clicks do not change that state here. They report the wanted new state to an OnSelectLisener,
 * which has to be set before rows can be clicked; it must update the isChoose fields and refresh
 * the adapter for the change to appear.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.ArrearBean;
import com.quanotra.skxwy.entity.RoomArrear;

import java.math.BigDecimal;
import java.util.List;

/**
 * @Remark: 资产缴费项目列表
 */
public class AssestCostExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<RoomArrear> mList;
    private AssestCostExpandableListAdapter.OnSelectLisener onSelectorLisener;

    public AssestCostExpandableListAdapter(Context context, List<RoomArrear> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public ArrearBean getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getDuelist().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolderView childHolderView;
        if (convertView == null) {
            childHolderView = new ChildHolderView();
            convertView = View.inflate(mContext, R.layout.item_assest_cost_child, null);
            childHolderView.cb_checked = convertView.findViewById(R.id.cb_checked);
            childHolderView.tv_cost_name = convertView.findViewById(R.id.tv_cost_name);
            childHolderView.tv_cost_nums = convertView.findViewById(R.id.tv_cost_nums);
            convertView.setTag(childHolderView);
        } else {
            childHolderView = (ChildHolderView) convertView.getTag();
        }
        final ArrearBean fee = getChild(groupPosition, childPosition);
        // The label is the due month string followed by the due name with no separator.
        childHolderView.tv_cost_name.setText(fee.getDueYm() + fee.getDueName());
        childHolderView.tv_cost_nums.setText("¥" + fee.getDueTotalAmount());
        // Only "1" counts as chosen; any other value, including null, shows the box unchecked. The
        // box is set either way so a recycled row never keeps a stale tick.
        if ("1".equals(fee.getIsChoose())) {
            childHolderView.cb_checked.setChecked(true);
        } else {
            childHolderView.cb_checked.setChecked(false);
        }
        // A click listener rather than a check-change listener, so the setChecked calls above fire
        // no callback. The requested state is the opposite of the model's isChoose, not of the
        // box, because the CheckBox has already toggled itself when the click arrives.
        childHolderView.cb_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(fee.getIsChoose())) {
                    onSelectorLisener.onChangeChild(groupPosition, childPosition, false);
                } else {
                    onSelectorLisener.onChangeChild(groupPosition, childPosition, true);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).getDuelist().size();
    }

    @Override
    public RoomArrear getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolderView groupHolderView;
        if (convertView == null) {
            groupHolderView = new GroupHolderView();
            convertView = View.inflate(mContext, R.layout.item_assest_cost_group, null);
            groupHolderView.iv_all_checked = convertView.findViewById(R.id.iv_all_checked);
            groupHolderView.tv_cost_name = convertView.findViewById(R.id.tv_cost_name);
            groupHolderView.tv_cost_nums = convertView.findViewById(R.id.tv_cost_nums);
            groupHolderView.iv_group = convertView.findViewById(R.id.iv_group);
            convertView.setTag(groupHolderView);
        } else {
            groupHolderView = (GroupHolderView) convertView.getTag();
        }
        final RoomArrear fee = getGroup(groupPosition);
        groupHolderView.tv_cost_name.setText(fee.getItemName());
        // Amounts are summed as BigDecimal built from their strings so decimals add exactly; e.g.
        // "12.50" and "7.5" give 20.00. A null or non-numeric amount string makes the constructor
        // throw.
        BigDecimal countNums = new BigDecimal("0");
        for (ArrearBean cost : fee.getDuelist()) {
            countNums = countNums.add(new BigDecimal(cost.getDueTotalAmount()));
        }
        groupHolderView.tv_cost_nums.setText("¥" + countNums);
        // The arrow icon follows the expanded state passed in by the list.
        if (isExpanded) {
            groupHolderView.iv_group.setImageResource(R.drawable.tree_expand);
        } else {
            groupHolderView.iv_group.setImageResource(R.drawable.tree_ec);
        }
        // Group isChoose "0" shows the empty box, "1" the partly selected icon and "2" the fully
        // selected icon.
        if ("0".equals(fee.getIsChoose())) {
            groupHolderView.iv_all_checked.setImageResource(R.drawable.cost_checked_false);
        } else if ("1".equals(fee.getIsChoose())) {
            groupHolderView.iv_all_checked.setImageResource(R.drawable.expandlist_group_select_some);
        } else if ("2".equals(fee.getIsChoose())) {
            groupHolderView.iv_all_checked.setImageResource(R.drawable.expandlist_group_select_all);
        }
        groupHolderView.iv_all_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With none or some selected the tap asks to select the whole group (true); with
                // all selected it asks to clear it (false), as does any other value.
                if ("1".equals(fee.getIsChoose()) || "0".equals(fee.getIsChoose())) {
                    onSelectorLisener.onChangeParent(groupPosition, true);
                } else {
                    onSelectorLisener.onChangeParent(groupPosition, false);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    class GroupHolderView {
        private ImageView iv_all_checked;
        private ImageView iv_group;
        private TextView tv_cost_name;
        private TextView tv_cost_nums;
    }

    class ChildHolderView {
        private CheckBox cb_checked;
        private TextView tv_cost_name;
        private TextView tv_cost_nums;
    }

    /**
     * Each callback carries positions and the requested state; the implementer owns the model
     * update and the refresh.
     */
    public interface OnSelectLisener {
        void onChangeParent(int groupPos,Boolean isSelected);

        void onChangeParentByChild(int groupPos);

        void onChangeChild(int groupPos,int childPos,Boolean isSelected);
    }

    public AssestCostExpandableListAdapter.OnSelectLisener getOnSelectorLisener() {
        return onSelectorLisener;
    }

    public void setOnSelectorLisener(AssestCostExpandableListAdapter.OnSelectLisener onSelectorLisener) {
        this.onSelectorLisener = onSelectorLisener;
    }
}
