/*
 * Backs the left-hand category list of an asset picker and highlights one selected AssetsLeft
 * entry. The selection lives both in each entry's select flag and in oldPosition, the index of the
 * entry now marked. changeSelect moves the mark and redraws, while update swaps in a new list and
 * resets that index to 0.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.AssetsLeft;

import java.util.List;

/**
 * @Description: 资产选择 左边列表数据适配器
 */
public class AssetsLeftAdapter extends BaseAdapter {

    private Context context;
    private List<AssetsLeft> asstesLeftList;
    /**
     * Index of the entry whose flag is set; it is 0 after construction and after update, so the
     * list is expected to start with its first entry marked, because changeSelect clears the flag
     * at this index.
     */
    private int oldPosition = -1;//记录当前位置


    public AssetsLeftAdapter(Context context, List<AssetsLeft> asstesLeftList) {
        this.context = context;
        this.asstesLeftList = asstesLeftList;
        this.oldPosition = 0;
    }

    public void update(List<AssetsLeft> asstesLeftList){
        this.asstesLeftList = asstesLeftList;
        // Reset because the old index may not exist in, or mean the same entry in, the new list.
        this.oldPosition = 0;
        notifyDataSetChanged();
    }
    /**
     * 根据传入的参数，改变状态
     * @param position
     */
    public void changeSelect(int position){
        // Tapping the row that is already selected does nothing. E.g. moving from 0 to 3 clears
        // entry 0, marks entry 3, stores 3 and redraws.
        if(oldPosition != position){
            //点击前的
            AssetsLeft beforeAL = asstesLeftList.get(oldPosition);
            beforeAL.setSelect(false);
            AssetsLeft nowAL = asstesLeftList.get(position);
            nowAL.setSelect(true);
            asstesLeftList.set(oldPosition,beforeAL);
            asstesLeftList.set(position,nowAL);
            oldPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (null != asstesLeftList) ? asstesLeftList.size() : 0;
    }
    @Override
    public Object getItem(int i) {
        return (null != asstesLeftList) ? asstesLeftList.get(i) : null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_asstes_choice_left_list, null);
            holder.layout = (RelativeLayout) convertView.findViewById(
                    R.id.layout_item_asstes_choice_left);
            holder.leftName = (TextView) convertView.findViewById(
                    R.id.tv_item_asstes_choice_left_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Selected rows get the lighter #F6F6F6 background and blue text, others grey background
        // and dark grey text. Both branches set colours so a recycled row never keeps the previous
        // row's highlight.
        if(asstesLeftList.get(position).isSelect()){
            holder.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.leftName.setTextColor(Color.parseColor("#1E7EEF"));
        }else{
            holder.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.leftName.setTextColor(Color.parseColor("#666666"));
        }
        holder.leftName.setText(asstesLeftList.get(position).getLeftName());
        return convertView;
    }

    private class ViewHolder {
        //左边项layout
        RelativeLayout layout;
        // left的文本标题
        TextView leftName;
    }
}
