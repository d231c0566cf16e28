/*
 * Lists city areas with one highlighted entry, tracked both by oldPosition and by each CityArea's
 * select flag. changeSelect moves the highlight by clearing the flag at the old index, setting it
 * at the new one and asking the list to redraw. getView then colours each row from its flag and
 * shows the area's name with its extend value in parentheses.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.CityArea;

import java.util.List;

public class CityAreaAdapter extends BaseAdapter {
    private List<CityArea> areaList;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted area. The constructor sets it to 0, so the list must hold at least
     * one area before changeSelect is called.
     */
    private int oldPosition = -1;

    public CityAreaAdapter(Context context, List<CityArea> areaList) {
        this.areaList = areaList;
        mInflater = LayoutInflater.from(context);
        // Starts at index 0, but the first area's select flag is left as the caller set it.
        this.oldPosition = 0;
    }

    public void changeSelect(int now) {
        // Selecting the current index does nothing, which avoids a needless redraw.
        if (oldPosition != now) {
            CityArea oldAreaEntity = areaList.get(oldPosition);
            oldAreaEntity.setSelect(false);
            CityArea nowAreaEntity = areaList.get(now);
            nowAreaEntity.setSelect(true);
            // set writes the same objects back in place; the flags were already changed on them.
            areaList.set(oldPosition, oldAreaEntity);
            areaList.set(now, nowAreaEntity);
            oldPosition = now;
            // Redraws every row so the old row loses its highlight and the new one gains it.
            CityAreaAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getView still reads areaList directly, so a null list must
        // never be given rows.
        return areaList != null ? areaList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return areaList != null ? areaList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CityArea areaEntity = areaList.get(i);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_city_area_list, viewGroup, false);
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout_item_city_area);
            viewHolder.areaNmae = (TextView) view.findViewById(R.id.tv_area_name);
            viewHolder.areaNumber = (TextView) view.findViewById(R.id.tv_area_number);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set colours because a recycled row may come from a row with the other
        // state.
        if (areaEntity.isSelect()) {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
            viewHolder.areaNmae.setTextColor(Color.parseColor("#222222"));
        } else {
            viewHolder.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            viewHolder.areaNmae.setTextColor(Color.parseColor("#666666"));
        }
        viewHolder.areaNmae.setText(areaEntity.getItemName());
        // For example, an extend of 12 shows as "(12)".
        viewHolder.areaNumber.setText("(" + String.valueOf(areaEntity.getExtend()) + ")");
        return view;
    }

    private class ViewHolder {
        LinearLayout layout;
        TextView areaNmae;
        TextView areaNumber;
    }

}
