/*
 * Shows a list of title–value pairs, one row each, using a holder stored in the row tag so
 * recycled rows skip the view lookups.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.GetValue;

import java.util.List;

public class OwerInfoAdapter extends BaseAdapter {

	private Context context;
	
	private List<GetValue> mList;

	public OwerInfoAdapter(Context context,List<GetValue> mList) {
		super();
		this.context = context;
		this.mList=mList;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if the list given to the constructor was null.
		return mList.size();
	}

	@Override
	public GetValue getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			// Passing parent with false lets the row take layout params from the list without
			// attaching it, since AdapterView does not accept addView.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_ower_info_other, parent, false);
			mViewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			mViewHolder.tv_value=(TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		GetValue mGetValue=getItem(position);
		// A full-width colon is appended to the title; for example, a title of X is shown as X：.
		mViewHolder.tv_name.setText(mGetValue.getTitle() + "：");
		mViewHolder.tv_value.setText(mGetValue.getValue());
		return convertView;
	}
	
	class ViewHolder{
		private TextView tv_name;
		private TextView tv_value;
	}

}
