/*
 * Shows items grouped under the labels in mGroup, with each group's children taken from the inner
 * list at the same index of mChild. Group 0 holds XqMeterItem entries in the meter form layout,
 * and group 1 holds PublicForm entries in the public report layout. Both child layouts have their
 * fail-reason area made visible. getChildTypeCount and getChildType keep the two layouts apart, so
 * a recycled child view always carries the holder type that its group expects.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.PublicForm;
import com.quanotra.skxwy.entity.XqMeterItem;

import java.util.List;

public class FailExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group labels; their count sets the number of groups, so mChild needs at least as many inner
     * lists.
     */
    String[] mGroup;
    /**
     * Inner lists hold Object, so each child is cast to the type its group expects: XqMeterItem
     * for group 0 and PublicForm for group 1.
     */
    List<List<Object>> mChild;

    public FailExpandableAdapter(String[] group, List<List<Object>> child, Context context) {
        mGroup = group;
        mChild = child;
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mGroup.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group index must have a non-null inner list in mChild.
        return mChild.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroup[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChild.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // Two view types let the list recycle child views separately for each layout.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Group 1 gets type 1, and every other group gets type 0. A recycled convertView then has
        // the same type as the group it is reused in, which is what makes the holder casts below
        // valid.
        return groupPosition == 1 ? 1 : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Reuse the ViewHolder stored on a recycled convertView instead of looking views up again
        if (convertView == null) {
            // 创建Viewholder对象
            groupViewHolder = new GroupViewHolder();
            // The inflated view has no parent yet; the group label is then written into
            // tv_type_nums.
            convertView = View.inflate(mContext, R.layout.item_form_upload_fail_goup, null);
            groupViewHolder.tv_type_nums = (TextView) convertView.findViewById(R.id.tv_type_nums);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String group = getGroup(groupPosition);
        groupViewHolder.tv_type_nums.setText(group);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder1 childViewHolder1 = null;
        ChildViewHolder2 childViewHolder2 = null;
        // Group 0 uses the meter item layout, group 1 the public report layout
        if (convertView == null) {
            if (groupPosition == 0) {
                childViewHolder1 = new ChildViewHolder1();
                convertView = View.inflate(mContext, R.layout.item_form_fragment_list, null);
                childViewHolder1.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
                childViewHolder1.iv_water = (ImageView) convertView.findViewById(R.id.iv_water);
                childViewHolder1.iv_electric = (ImageView) convertView.findViewById(R.id.iv_electric);
                childViewHolder1.copy_result = (TextView) convertView.findViewById(R.id.copy_result);
                childViewHolder1.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
                childViewHolder1.tv_copy_time = (TextView) convertView.findViewById(R.id.tv_copy_time);
                LinearLayout ll_fail_reason = (LinearLayout) convertView.findViewById(R.id.ll_fail_reason);
                // The fail-reason area is shown once at inflation. Since this view is only reused
                // for group 0, it stays visible.
                ll_fail_reason.setVisibility(View.VISIBLE);
                childViewHolder1.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
                convertView.setTag(childViewHolder1);
            } else if (groupPosition == 1) {
                childViewHolder2 = new ChildViewHolder2();
                convertView = View.inflate(mContext, R.layout.item_public_report_form, null);
                childViewHolder2.tv_water_copy = (TextView) convertView.findViewById(R.id.tv_water_copy);
                childViewHolder2.tv_before_time = (TextView) convertView.findViewById(R.id.tv_before_time);
                childViewHolder2.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                // The public report holder takes its reason view from the same R.id.tv_reason id
                // used in the meter layout.
                childViewHolder2.tv_reason1 = (TextView) convertView.findViewById(R.id.tv_reason);
                LinearLayout ll_fail_reason = (LinearLayout) convertView.findViewById(R.id.ll_fail_reason);
                // Made visible once, when the view is created; reuse is limited to group 1 by the
                // view type.
                ll_fail_reason.setVisibility(View.VISIBLE);
                convertView.setTag(childViewHolder2);
            }
        } else {
            // The tag is cast to the holder of the current group, relying on getChildType to hand
            // back only views of that group's layout.
            if (groupPosition == 0) {
                childViewHolder1 = (ChildViewHolder1) convertView.getTag();
            } else if (groupPosition == 1) {
                childViewHolder2 = (ChildViewHolder2) convertView.getTag();
            }
        }
        if (groupPosition == 0) {
            XqMeterItem failForm = (XqMeterItem) getChild(groupPosition, childPosition);
        } else if (groupPosition == 1) {
            // The child must be a PublicForm, or the cast throws ClassCastException. Its copy
            // result, previous time and address fill the three text fields.
            PublicForm failForm = (PublicForm) getChild(groupPosition, childPosition);
            childViewHolder2.tv_water_copy.setText(failForm.getCopyResult());
            childViewHolder2.tv_before_time.setText(failForm.getBeforeTime());
            childViewHolder2.tv_address.setText(failForm.getAddress());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, so the list's child click callbacks reach them.
        return true;
    }

    class GroupViewHolder {
        private TextView tv_type_nums;
    }

    /**
     * Views of the meter form row used for group 0, including the reason text.
     */
    class ChildViewHolder1 {
        private TextView tv_ID;
        private ImageView iv_water;
        private ImageView iv_electric;
        private TextView copy_result;
        private TextView tv_join;
        private TextView tv_copy_time;
        private TextView tv_reason;
    }

    /**
     * Views of the public report row used for group 1. tv_reason1 holds that layout's reason
     * field.
     */
    class ChildViewHolder2 {
        private TextView tv_water_copy;
        private TextView tv_before_time;
        private TextView tv_address;
        private TextView tv_reason1;
    }

}
