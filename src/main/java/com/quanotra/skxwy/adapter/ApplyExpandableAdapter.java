/*
 * Shows apply items as group headers with child rows in a read-only expandable list, with a count
 * badge on each child row. Headers come from one list and each group's rows from the matching
 * inner list of a parallel list of lists. Each bind fills a recycled row's holder with the item's
 * icon, title, description and badge.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.Apply;

import java.util.List;

public class ApplyExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Parallel to mChild: group i has header mGroup.get(i) and rows mChild.get(i), so both lists
     * need the same length.
     */
    List<Apply> mGroup;//组
    List<List<Apply>> mChild;//孩子
    private Context mContext;

    public ApplyExpandableAdapter(List<Apply> group, List<List<Apply>> child, Context context) {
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
        // Ids are positions only, so children of different groups share ids; hasStableIds returns
        // false.
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpand, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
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
    public View getChildView(int i, int i2, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder = null;
        // Without a recycled row the child layout is inflated once and its four views cached in a
        // holder stored as the tag.
        if (view == null) {
            holder = new ChildViewHolder();
            view = View.inflate(mContext, R.layout.apply_expandable_child_item, null);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.tv_child_title = (TextView) view.findViewById(R.id.tv_child_title);
            holder.tv_child_detail = (TextView) view.findViewById(R.id.tv_child_detail);
            holder.tv_dot = (TextView) view.findViewById(R.id.tv_dot);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        Apply apply = getChild(i, i2);
        holder.iv_image.setImageResource(apply.getImageRes());
        holder.tv_child_title.setText(apply.getMenuName());
        holder.tv_child_detail.setText(apply.getDesc());
        // The badge is shown only when undoNum is non-null and non-empty.
        if (!TextUtils.isEmpty(apply.getUndoNum())) {
            holder.tv_dot.setVisibility(View.VISIBLE);
            // undoNum must parse as an int, or Integer.valueOf throws NumberFormatException. For
            // example "150" shows "99+" at size 10, while "42" shows "42" at size 12.
            if (Integer.valueOf(apply.getUndoNum()) > 99) {
                holder.tv_dot.setText("99+");
                holder.tv_dot.setTextSize(10);
            } else {
                holder.tv_dot.setText(apply.getUndoNum());
                holder.tv_dot.setTextSize(12);
            }
        } else {
            // Hiding the badge explicitly keeps a recycled row from showing the previous item's
            // count.
            holder.tv_dot.setVisibility(View.GONE);
        }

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
        private TextView tv_dot;
    }
}
