/*
 * Shows apply items as group headers with child rows in an expandable list, and lets the user
 * switch each child's visibility flag with a checkbox. A click on a row's checkbox flips that
 * item's isVisible string, asks the list to rebind, then calls save() on the item. Views are
 * recycled through holder objects stored in each row's tag.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.Apply;

import java.util.List;

public class ApplyEditExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Parallel to mChild: the header of group i is mGroup.get(i) and its rows are mChild.get(i),
     * so both lists need the same order and length.
     */
    List<Apply> mGroup;//组
    List<List<Apply>> mChild;//孩子
    private Context mContext;

    public ApplyEditExpandableAdapter(List<Apply> group, List<List<Apply>> child, Context context) {
        this.mGroup = group;
        this.mChild = child;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return mChild.get(i).size();
    }

    @Override
    public Apply getGroup(int i) {
        return mGroup.get(i);
    }

    @Override
    public Apply getChild(int i, int i2) {
        return mChild.get(i).get(i2);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i2) {
        // Ids are plain positions, so children in different groups share ids; hasStableIds returns
        // false to match.
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpand, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
        // A null view means no recycled row exists, so the layout is inflated and its TextView
        // cached in a holder set as the tag; reused rows read the holder back and skip
        // findViewById.
        if (view == null) {
            holder = new GroupViewHolder();
            view = View.inflate(mContext, R.layout.apply_expandable_group_item, null);
            holder.tv_group = (TextView) view.findViewById(R.id.tv_group);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.tv_group.setText(mGroup.get(i).getMenuName());

        return view;


    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder = null;
        if (view == null) {
            holder = new ChildViewHolder();
            view = View.inflate(mContext, R.layout.apply_edit_expandable_child_item, null);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.tv_child_title = (TextView) view.findViewById(R.id.tv_child_title);
            holder.tv_child_detail = (TextView) view.findViewById(R.id.tv_child_detail);
            holder.cb_edit = (CheckBox) view.findViewById(R.id.cb_edit);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        Apply apply = getChild(groupPosition, childPosition);
        final Apply childApply = apply;
        holder.iv_image.setImageResource(apply.getImageRes());
        holder.tv_child_title.setText(apply.getMenuName());
        holder.tv_child_detail.setText(apply.getDesc());

        // The box is cleared only for the exact string "0"; null or any other value shows it
        // checked.
        if ("0".equals(childApply.getIsVisible())) {
            holder.cb_edit.setChecked(false);
        } else {
            holder.cb_edit.setChecked(true);
        }
        // A click listener does not fire from the setChecked calls above during binding. It is set
        // again on each bind because a recycled row may now show another item, and it keeps this
        // bind's positions.
        holder.cb_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" becomes "1" and any other value, null included, becomes "0".
                if ("0".equals( childApply.getIsVisible())) {
                    childApply.setIsVisible("1");
                    mChild.get(groupPosition).get(childPosition).setIsVisible("1");
                    // Rebinding runs getChildView again, so the checkbox is redrawn from the new
                    // flag.
                    notifyDataSetChanged();
                } else {
                    childApply.setIsVisible("0");
                    mChild.get(groupPosition).get(childPosition).setIsVisible("0");
                    notifyDataSetChanged();
                }

                // Runs after the flag changes, in both branches.
                childApply.save();
            }
        });


        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }


    class GroupViewHolder {
        private TextView tv_group;
    }

    class ChildViewHolder {
        private ImageView iv_image;
        private TextView tv_child_title;
        private TextView tv_child_detail;
        private CheckBox cb_edit;

    }
}
