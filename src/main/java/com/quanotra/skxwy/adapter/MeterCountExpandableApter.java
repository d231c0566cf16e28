/*
 * Feeds a two-level expandable list in which each group title comes from goupList and its rows
 * come from the list at the same index in childList, so both lists must match in length and order.
 * Group and child views are inflated once, then recycled through holders stored as view tags. Rows
 * cannot be selected, and ids are plain positions, with hasStableIds returning false.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.MeterCount;

import java.util.List;

public class MeterCountExpandableApter extends BaseExpandableListAdapter {
	
	private List<String> goupList;
	
	private List<List<MeterCount>> childList;
	
	private Context mContext;

	
	public MeterCountExpandableApter(List<String> goupList,
			List<List<MeterCount>> childList, Context mContext) {
		super();
		this.goupList = goupList;
		this.childList = childList;
		this.mContext = mContext;
	}


	@Override
	public int getGroupCount() {
		return goupList.size();
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if childList has fewer entries than goupList.
		return childList.get(groupPosition).size();
	}


	@Override
	public String getGroup(int groupPosition) {
		return goupList.get(groupPosition);
	}


	@Override
	public MeterCount getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at zero in each group, so they are unique only together with the group
		// position, which matches hasStableIds returning false.
		return childPosition;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder gViewHolder;
		// Inflates the row and looks up its views only when there is no recycled row; otherwise
		// the holder saved as the tag already points at them.
		if(convertView==null){
			gViewHolder=new GroupViewHolder();
			convertView=View.inflate(mContext, R.layout.item_service_count_detail_group, null);
			gViewHolder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
			gViewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			gViewHolder.view_top=convertView.findViewById(R.id.view_top);
			convertView.setTag(gViewHolder);
		}else{
			gViewHolder=(GroupViewHolder) convertView.getTag();
		}
		// The top spacer is hidden on the first group and shown on all others. Both branches are
		// needed because a recycled view keeps its previous visibility.
		if(groupPosition==0){
			gViewHolder.view_top.setVisibility(View.GONE);
		}else{
			gViewHolder.view_top.setVisibility(View.VISIBLE);
		}
		String title=getGroup(groupPosition);
		//设置标题
		gViewHolder.tv_title.setText(title);
		// The head icon is hidden for every group, so the resource picked in the switch below for
		// groups 0, 1 and 2 is not shown.
		gViewHolder.iv_head.setVisibility(View.GONE);
		switch (groupPosition) {
		case 0:
			gViewHolder.iv_head.setImageResource(R.drawable.icon_electric_form);
			break;
		case 1:
			gViewHolder.iv_head.setImageResource(R.drawable.icon_water_form);
			break;
		case 2:
			gViewHolder.iv_head.setImageResource(R.drawable.icon_fire);
			break;
		default:
			break;
		}
		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cViewHolder;
		if(convertView==null){
			cViewHolder=new ChildViewHolder();
			convertView=View.inflate(mContext, R.layout.item_meter_count_details, null);
			cViewHolder.tv_need_fee=(TextView) convertView.findViewById(R.id.tv_need_fee);
			cViewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			cViewHolder.tv_count=(TextView) convertView.findViewById(R.id.tv_count);
			cViewHolder.tv_fact_fee=(TextView) convertView.findViewById(R.id.tv_fact_fee);
			convertView.setTag(cViewHolder);
		}else{
			cViewHolder=(ChildViewHolder) convertView.getTag();
		}
		MeterCount meterCount=getChild(groupPosition,childPosition);
		// The name and required-fee columns are hidden. The item's name goes into the count column
		// and its value into the actual-fee column, both in the same text colour.
		cViewHolder.tv_name.setVisibility(View.GONE);
		cViewHolder.tv_need_fee.setVisibility(View.GONE);
		cViewHolder.tv_count.setText(meterCount.getName());
		cViewHolder.tv_count.setTextColor(mContext.getResources().getColor(R.color.black_de));
		cViewHolder.tv_fact_fee.setText(meterCount.getValue());
		cViewHolder.tv_fact_fee.setTextColor(mContext.getResources().getColor(R.color.black_de));
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	
	
	class GroupViewHolder{
		private ImageView iv_head;
		private TextView tv_title;
		private View view_top;
	}
	
	class ChildViewHolder{
		private TextView tv_name;
		private TextView tv_need_fee;
		private TextView tv_count;
		private TextView tv_fact_fee;
	}

}
