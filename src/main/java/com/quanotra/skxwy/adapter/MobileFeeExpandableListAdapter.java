/*
 * Lists floors as groups, each with exactly one child row holding a grid of every room on that
 * floor. The grid gets a new MobileRoomAdapter each time the row is bound, passing along the two
 * xq strings given to the constructor. Group headers show the floor label, and no row can be
 * selected.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.Floor;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;

import java.util.List;

public class MobileFeeExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	private List<Floor> mFloorsList;
	private String xqId;
	private String xqName;

	public MobileFeeExpandableListAdapter(Context mContext,List<Floor> mFloorsList,String xqId,String xqName) {
		super();
		this.mContext = mContext;
		this.mFloorsList=mFloorsList;
		this.xqId=xqId;
		this.xqName=xqName;
	}

	@Override
	public List<Room> getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each floor has a single child, whose content is that
		// floor's whole room list.
		return mFloorsList.get(groupPosition).getRooms();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolderView mChildHolderView;
		if(convertView==null){
			mChildHolderView=new ChildHolderView();
			convertView=View.inflate(mContext, R.layout.item_mobile_fee_room, null);
			mChildHolderView.gv_room_list=(GridViewViewForScrollView) convertView.findViewById(R.id.gv_room_list);
			convertView.setTag(mChildHolderView);
		}else{
			mChildHolderView=(ChildHolderView) convertView.getTag();
		}
		// A new adapter is set on every bind, so a recycled row shows the rooms of the floor now
		// at this position. MobileRoomAdapter casts its context, so mContext must be a
		// MobileFeeHomeActivity.
		MobileRoomAdapter adapter=new MobileRoomAdapter(mContext, getChild(groupPosition, childPosition),xqName,xqId);
		mChildHolderView.gv_room_list.setAdapter(adapter);
		return convertView;
	}

	/**
	 * Each floor always has one child, so expanding a floor shows exactly one grid row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		//返回1
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		Floor room=mFloorsList.get(groupPosition);
		return room.getFloor();
	}

	@Override
	public int getGroupCount() {
		return mFloorsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Shows the floor label from getGroup with an F suffix; for example, a floor value of "3"
	 * becomes "3F". The TextView is found once and kept in a GroupHolderView tag.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolderView holderView;
		if(convertView==null){
			holderView=new GroupHolderView();
			convertView=View.inflate(mContext, R.layout.item_mobile_fee_fool, null);
			holderView.tv_fool=(TextView) convertView.findViewById(R.id.tv_fool);
			convertView.setTag(holderView);
		}else{
			holderView=(GroupHolderView) convertView.getTag();
		}
		//设置楼层数
		holderView.tv_fool.setText(getGroup(groupPosition) + "F");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	class GroupHolderView{
		private TextView tv_fool;
	}
	
	class ChildHolderView{
		private GridViewViewForScrollView gv_room_list;
	}

}
