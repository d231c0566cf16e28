/*
 * Shows menu groups in an expandable list: each group header shows one Apply's menu name, and each
 * group has exactly one child row holding a grid of that group's entries. mChild is indexed in
 * parallel with mGroup, so mChild.get(i) holds the entries under mGroup.get(i). The grid is backed
 * by ApplyItemAdapter, which draws each entry and handles its taps.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.Apply;

import java.util.List;

public class ApplyNewExpandableAdapter extends BaseExpandableListAdapter {

    List<Apply> mGroup;
    /**
     * Must have an entry for every group position, or getChild throws IndexOutOfBoundsException.
     */
    List<List<Apply>> mChild;

    private Context mContext;

    public ApplyNewExpandableAdapter(List<Apply> group, List<List<Apply>> childs, Context context) {
        this.mGroup = group;
        this.mChild = childs;
        this.mContext = context;
    }

    @Override
    public List<Apply> getChild(int groupPosition, int childPosition) {
        // Returns the group's whole entry list rather than a single item; childPosition is ignored
        // because each group has only one child.
        return mChild.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.item_child_apply, null);
            viewHolder.gv_apply = (GridView) convertView.findViewById(R.id.gv_apply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        List<Apply> mChild_item = getChild(groupPosition, childPosition);
        // A fresh ApplyItemAdapter is built on every bind, even for a recycled row, so the grid
        // always shows the current group's entries.
        ApplyItemAdapter adapter = new ApplyItemAdapter(mContext,mChild_item);
        viewHolder.gv_apply.setAdapter(adapter);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always 1, because the whole group is drawn as one grid row.
        return 1;
    }

    @Override
    public Apply getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = View.inflate(mContext, R.layout.apply_expandable_group_item, null);
            viewHolder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Reads mGroup directly, so it gives the same result as
        // getGroup(groupPosition).getMenuName().
        viewHolder.tv_group.setText(mGroup.get(groupPosition).getMenuName());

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

    class GroupViewHolder {
        private TextView tv_group;
    }

    class ChildViewHolder {
        private GridView gv_apply;
    }

}
