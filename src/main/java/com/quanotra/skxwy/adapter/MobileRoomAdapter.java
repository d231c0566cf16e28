/*
 * Binds one room per grid cell, colours each cell by occupancy and arrears, and opens
 * ChooseRoomCustActivity for the tapped room, passing the room and the two xq strings. The
 * constructor casts its context to MobileFeeHomeActivity, which receives that activity's result
 * under request code 22.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.mobilefee.ChooseRoomCustActivity;
import com.quanotra.skxwy.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.skxwy.entity.Room;

import java.util.List;

public class MobileRoomAdapter extends BaseAdapter {

	private List<Room> mList;
	
	private MobileFeeHomeActivity mContext;
	
	private String xqId;
	private String xqName;

	public MobileRoomAdapter(Context context, List<Room> mList, String xqId, String xqName) {
		super();
		// Throws ClassCastException for any other context type; the activity type is needed for
		// the startActivityForResult call below.
		this.mContext = (MobileFeeHomeActivity)context;
		this.mList=mList;
		this.xqId = xqId;
		this.xqName = xqName;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Room getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mViewHolder;
		
		if(convertView==null){
			mViewHolder=new HolderView();
			convertView=View.inflate(mContext, R.layout.item_gv_room_list, null);
			mViewHolder.tv_room_name=(TextView) convertView.findViewById(R.id.tv_room_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(HolderView) convertView.getTag();
		}
		
		final Room mRoom = getItem(position);
		mViewHolder.tv_room_name.setText(mRoom.getRoomCode());
		// Status "0" takes the not-lived style regardless of arrears. Otherwise ifArrear "0" gives
		// the blue style, and any other value, including null, gives the arrears style.
		if("0".equals(mRoom.getStatus())){
			//未入住
			convertView.setBackgroundResource(R.drawable.room_bg_no_live_shape);
			mViewHolder.tv_room_name.setTextColor(mContext.getResources().getColor(R.color.room_no_live_bg));
		}else {
			if ("0".equals(mRoom.getIfArrear())) {
				convertView.setBackgroundResource(R.drawable.room_bg_true_shape);
				mViewHolder.tv_room_name.setTextColor(mContext.getResources().getColor(R.color.btn_blue));
			} else {
				convertView.setBackgroundResource(R.drawable.room_bg_false_shape);
				mViewHolder.tv_room_name.setTextColor(mContext.getResources().getColor(R.color.room_arrearage_bg));
			}
		}
		// The listener is reset on every bind and captures the final mRoom, so a recycled cell
		// opens the room it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(mContext, ChooseRoomCustActivity.class);
				Bundle mBundle = new Bundle();
				// The room travels both as a serialized object under "room" and as its id under
				// "room_id".
				mBundle.putSerializable("room", mRoom);
				mIntent.putExtras(mBundle);
				mIntent.putExtra("room_id", mRoom.getRoomId());
				mIntent.putExtra("xqId", xqId);
				mIntent.putExtra("xqName", xqName);
				mContext.startActivityForResult(mIntent, 22);
			}
		});
		return convertView;
	}
	
	class HolderView{
		private TextView tv_room_name;
	}

}
