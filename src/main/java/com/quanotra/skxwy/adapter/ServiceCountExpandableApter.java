/*
 * Shows service statistics as an expandable list. Each group is a service category with a feedback
 * rate, and each child is a service item with its total and finished counts. Three parallel lists
 * are read by group position: goupList gives the title, itemRateList the rate and childList the
 * children. All three must line up and be at least as long as goupList. Group icons are picked by
 * position alone, so the order of the categories decides which icon each one gets.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.ServiceCountItem;

import java.util.List;

public class ServiceCountExpandableApter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group titles; the size of this list sets the group count.
     */
    private List<String> goupList;
    /**
     * One rate entry per group, read at the same index as goupList. A null entry leaves the rate
     * text as it was.
     */
    private List<ServiceCountItem> itemRateList;
    /**
     * One child list per group, indexed by group position. A group's list must not be null because
     * its size is taken directly.
     */
    private List<List<ServiceCountItem>> childList;

    public ServiceCountExpandableApter(List<ServiceCountItem> itemRateList, List<String> goupList, List<List<ServiceCountItem>> childList, Context mContext) {
        this.goupList=goupList;
        this.childList=childList;
        this.mContext=mContext;
        this.itemRateList=itemRateList;
    }

    @Override
    public int getGroupCount() {
        return goupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return goupList.get(groupPosition);
    }

    @Override
    public ServiceCountItem getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are bare positions and hasStableIds is false, so ids only identify a row within the
        // current data.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // The holder goes into the tag so that recycled group views skip inflation and the
        // lookups.
        if(convertView==null){
            convertView =View.inflate(mContext, R.layout.item_service_count_detail_group,null);
            viewHolder =new GroupViewHolder();
            viewHolder.iv_head= (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.tv_rate =(TextView)convertView.findViewById(R.id.tv_rate);
            viewHolder.view_top=convertView.findViewById(R.id.view_top);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        String goupName =getGroup(groupPosition);
        // Throws if itemRateList is shorter than goupList at this position.
        ServiceCountItem item=itemRateList.get(groupPosition);
        if(item!=null){
            String rate =item.getFeedBackRate();
            viewHolder.tv_rate.setText(rate);
        }
        viewHolder.tv_title.setText(goupName);
        // The top view is hidden for the first group only and shown for every later group. Both
        // branches set it because views are recycled between positions.
        if(groupPosition==0){
            viewHolder.view_top.setVisibility(View.GONE);
        }else{
            viewHolder.view_top.setVisibility(View.VISIBLE);
        }

        // Icons follow the fixed positions 0 to 3. A position above 3 sets no image, so a recycled
        // view keeps whatever icon it already had.
        switch (groupPosition){
            case 0:
                viewHolder.iv_head.setImageResource(R.drawable.icon_repair);
                break;
            case 1:
                viewHolder.iv_head.setImageResource(R.drawable.icon_complaints);
                break;
            case 2:
                viewHolder.iv_head.setImageResource(R.drawable.icon_advisory);

                break;
            case 3:
                viewHolder.iv_head.setImageResource(R.drawable.icon_lifeser);

                break;
                default:
                    break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        if(convertView==null){
            // Child rows get the same inflate-once, holder-in-tag reuse as groups.
            convertView =View.inflate(mContext, R.layout.item_service_count_details_child,null);
            viewHolder =new ChildViewHolder();
            viewHolder.tv_service=(TextView)convertView.findViewById(R.id.tv_service);
            viewHolder.tv_up=(TextView)convertView.findViewById(R.id.tv_up);
            viewHolder.tv_gone=(TextView)convertView.findViewById(R.id.tv_gone);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The same lookup as getChild, so both indexes must be in range.
        ServiceCountItem item =childList.get(groupPosition).get(childPosition);
        // A null child sets nothing, leaving the reused view's previous texts in place.
        if(item!=null) {
            viewHolder.tv_service.setText(item.getItemName());

            viewHolder.tv_service.setVisibility(View.VISIBLE);

            viewHolder.tv_up.setText(item.getTotalCount());
            viewHolder.tv_gone.setText(item.getFinishCount());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only and do not trigger the list's child click handling.
        return false;
    }
    class GroupViewHolder{
        private ImageView iv_head;
        private TextView tv_title;
        private TextView tv_rate;
        private View view_top;
    }
    class ChildViewHolder{
        private TextView tv_service;
        private TextView tv_up;
        private TextView tv_gone;
    }
}
