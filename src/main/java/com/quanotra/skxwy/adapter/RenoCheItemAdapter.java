/*
 * Lists renovation check items, each row showing the item's name and an icon for whether it is
 * qualified, and turns a tap on that icon into a request to flip the flag. The adapter does not
 * change the item itself. It calls the registered OnChangeQuaListner with the row position and the
 * opposite value, and the icon changes only once the item's data has changed and the row is bound
 * again.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.RenovaCheckItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 装修检查项
 */
public class RenoCheItemAdapter extends BaseAdapter {
    private List<RenovaCheckItem.PatrolItem> patrolItemList;
    private Map<Integer, Boolean> chooseMap = new HashMap<>();
    private Context context;
    private OnChangeQuaListner onChangeQuaListner;

    public RenoCheItemAdapter(Context context, List<RenovaCheckItem.PatrolItem> patrolItemList) {
        this.context = context;
        this.patrolItemList = patrolItemList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, though getItem still expects a real list.
        return patrolItemList != null ? patrolItemList.size() : 0;
    }

    @Override
    public RenovaCheckItem.PatrolItem getItem(int position) {
        return patrolItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against the parent with false gives the row the parent's layout params
            // without attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_renova_check, parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.cb_if_erro = (ImageView) convertView.findViewById(R.id.cb_if_erro);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final RenovaCheckItem.PatrolItem item = getItem(position);
        viewHolder.tv_name.setText(item.getItemDefName());
        item.getIfQualified();
        // Qualified is the string "1"; any other value, null included, shows the not-qualified
        // icon.
        if("1".equals(item.getIfQualified())){//合格
            viewHolder.cb_if_erro.setImageResource(R.drawable.icon_check_pro_true);
         }else{
            viewHolder.cb_if_erro.setImageResource(R.drawable.icon_check_pro_false);
        }
        // The handler is reattached on every bind so that a recycled view reports its current
        // position.
        viewHolder.cb_if_erro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Asks for the opposite of the current flag: a qualified item requests false, and
                 // any other requests true. A listener must be set before a tap reaches here.
                 if("1".equals(item.getIfQualified())){//合格
                     getOnChangeQuaListner().change(position,false);
                 }else{
                     getOnChangeQuaListner().change(position,true);
                 }
             }
        });
        return convertView;
    }

    public OnChangeQuaListner getOnChangeQuaListner() {
        return onChangeQuaListner;
    }

    public void setOnChangeQuaListner(OnChangeQuaListner onChangeQuaListner) {
        this.onChangeQuaListner = onChangeQuaListner;
    }

    public interface OnChangeQuaListner{
          /**
           * Receives the row position and the qualified value the user is asking for.
           */
          public void change(int position ,Boolean isQualified);
    }

    class ViewHolder {
        private ImageView cb_if_erro;
        private TextView tv_name;
    }
}
