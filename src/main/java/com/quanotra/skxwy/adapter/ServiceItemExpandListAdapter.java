/*
 * Presents service items as groups with their subitems as children. Each child row shows the
 * subitem name and, when the subitem has a remark, a details icon. Tapping that icon passes the
 * group and child positions to the OnClickDispalyDetails listener if one is set. Both levels come
 * from mList: a null list gives no groups, and a null subitem list gives no children.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.SrItem;
import com.quanotra.skxwy.entity.SubitemItem;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

public class ServiceItemExpandListAdapter  extends BaseExpandableListAdapter {
   /**
    * Group position indexes this list, and each item's subitem list holds that group's children.
    */
   private List<SrItem> mList;//数据源
    private OnClickDispalyDetails onClickDispalyDetails;
    private Context context;
    /**
     * Told which subitem's details icon was tapped, by its group and child position.
     */
    public interface OnClickDispalyDetails{
      public void  OnClickDispaly(int group,int child);
     }

    public OnClickDispalyDetails getOnClickDispalyDetails() {
        return onClickDispalyDetails;
    }

    public void setOnClickDispalyDetails(OnClickDispalyDetails onClickDispalyDetails) {
        this.onClickDispalyDetails = onClickDispalyDetails;
    }

    public ServiceItemExpandListAdapter(List<SrItem> mList, Context context) {
        this.mList=mList;
        this.context=context;
    }

    @Override
    public int getGroupCount() {
        return mList!=null?mList.size():0;
    }

    @Override
    public int getChildrenCount(int i) {
        // A null subitem list counts as zero children, so the list shows none for that group.
        return mList.get(i).getSubitemList()!=null?mList.get(i).getSubitemList().size():0;
    }

    @Override
    public SrItem getGroup(int i) {
        return mList.get(i);
    }

    @Override
    public SubitemItem getChild(int i, int i1) {
        // No null guard here, unlike getChildrenCount; it relies on the list asking only for
        // positions within that count.
        return mList.get(i).getSubitemList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are positions; with hasStableIds false they are not kept across data changes.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;

    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // Inflating against the parent with false applies the parent's layout params without
            // attaching the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ex_service_item_group, parent, false);

            holder.tv_group_name= (TextView)convertView.findViewById(R.id.tv_group_name);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        SrItem item =getGroup(groupPosition);
        holder.tv_group_name.setText(item.getItemName());

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder= null;

        if(convertView==null){
            holder =new  ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ex_service_item_child, parent, false);
            holder.tv_child_name=(TextView)convertView.findViewById(R.id.tv_child_name);
            holder.iv_details=(ImageView)convertView.findViewById(R.id.iv_details);
            convertView.setTag(holder);
        }else{
            holder= (ChildViewHolder) convertView.getTag();
        }
        final SubitemItem subitem=getChild(groupPosition,childPosition);
        holder.tv_child_name.setText(subitem.getSubitemName());
        // A null or empty remark hides the details icon, so only subitems with a remark can be
        // tapped for details.
        if(!TextUtils.isEmpty(subitem.getRemark())){
            holder.iv_details.setVisibility(View.VISIBLE);
        }else{
            // GONE is set explicitly so that a recycled row that had a remark does not keep its
            // icon.
            holder.iv_details.setVisibility(View.GONE);
        }

        // The click handler is reattached on each bind to carry this row's positions, and it does
        // nothing until a listener is set.
        holder.iv_details.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if(onClickDispalyDetails!=null){
                      onClickDispalyDetails.OnClickDispaly(groupPosition,childPosition);
                  }
              }
          });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are selectable, so the list's own child click handling can fire in addition
        // to the details icon.
        return true;
    }
    class GroupViewHolder {
        private TextView tv_group_name;
    }
    class ChildViewHolder {
        private TextView tv_child_name;
         private ImageView iv_details;

    }
}
