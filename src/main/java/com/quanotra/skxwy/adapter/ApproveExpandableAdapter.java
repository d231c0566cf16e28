/*
 * Drives an expandable list of approval steps: each group row shows one Approve (approver, time,
 * stage, result, comment and image thumbnails), and its children are that step's attachments from
 * getAttachs. Tapping a child opens its URL with an ACTION_VIEW intent, and tapping a thumbnail
 * opens ImageShowActivity at that image. Tapping the remind area of a pending step is passed to an
 * OnRemaindListener set from outside. The adapter only reads the Approve list it was given, so any
 * change after a reminder, such as getRemainGone, has to come from its owner.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.entity.Approve;
import com.quanotra.skxwy.entity.Attach;

import java.util.List;

/**
 * @Remark: 审批流程列表适配器
 */
public class ApproveExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Typed as the details activity because the constructor casts the given Context to it; any
     * other Context throws ClassCastException.
     */
    private ApproveDetailsActivity mContext;
    private List<Approve> listOfApprove;
    /**
     * Optional; remind taps are dropped while it is null.
     */
    private OnRemaindListener onRemaindListener;


    public ApproveExpandableAdapter(Context context, List<Approve> listOfApprove) {
        mContext = (ApproveDetailsActivity) context;
        this.listOfApprove = listOfApprove;

    }

    @Override
    public Attach getChild(int groupPosition, int childPosition) {
        // Children index straight into getAttachs() of the group, so every Approve needs a
        // non-null attachment list.
        return listOfApprove.get(groupPosition).getAttachs().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = View.inflate(mContext, R.layout.item_approve_process_child, null);
            childViewHolder.tv_appendix_name = convertView.findViewById(R.id.tv_appendix_name);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        final Attach attach = getChild(groupPosition, childPosition);
        childViewHolder.tv_appendix_name.setText(attach.getFjName());
        // A new listener is attached on every bind, so a recycled row opens the attachment it
        // shows now, not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The system chooses an app that can view the parsed URL; startActivity throws
                // ActivityNotFoundException when none can.
                intent.setData(Uri.parse(attach.getFjUrl()));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listOfApprove.get(groupPosition).getAttachs().size();
    }

    @Override
    public Approve getGroup(int groupPosition) {
        return listOfApprove.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listOfApprove.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = View.inflate(mContext, R.layout.item_approve_process_group, null);
            groupViewHolder.iv_head_dot = convertView.findViewById(R.id.iv_head_dot);
            groupViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            groupViewHolder.tv_time = convertView.findViewById(R.id.tv_time);
            groupViewHolder.tv_position = convertView.findViewById(R.id.tv_position);
            groupViewHolder.tv_details_content = convertView.findViewById(R.id.tv_details_content);
            groupViewHolder.gv_image_list = convertView.findViewById(R.id.gv_image_list);
            groupViewHolder.tv_no_content = convertView.findViewById(R.id.tv_no_content);
            groupViewHolder.ll_no_deal = convertView.findViewById(R.id.ll_no_deal);
            groupViewHolder.ll_remind = convertView.findViewById(R.id.ll_remind);
            groupViewHolder.tv_result = convertView.findViewById(R.id.tv_result);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        final Approve approve = getGroup(groupPosition);
        groupViewHolder.tv_result.setText(approve.getApproveResult());
        groupViewHolder.tv_name.setText(approve.getApproveUserName());
        groupViewHolder.tv_time.setText(approve.getApproveDate());
        groupViewHolder.tv_position.setText(approve.getApproveStage());
        // A fresh image adapter is set on every bind, so a recycled group row shows this step's
        // images and not the previous step's.
        groupViewHolder.gv_image_list.setAdapter(new PublicImageListAdapter(approve.getImageAttachs(), mContext,42));
        // "wait" marks a step that has not been handled yet and selects the undo dot icon; every
        // other status gets the regular dot.
        if ("wait".equals(approve.getNodeStatus())) {
            groupViewHolder.iv_head_dot.setImageResource(R.drawable.icon_dot_double_undo);
        } else {
            groupViewHolder.iv_head_dot.setImageResource(R.drawable.icon_dot_double);
        }

        groupViewHolder.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check keeps an empty image list from opening the viewer; the viewer
                // gets the whole URL list plus the tapped index so it can start at that image.
                if (approve.getImageAttachs().size() > 0) {
                    Intent intent = new Intent(mContext, ImageShowActivity.class);
                    intent.putStringArrayListExtra("imgUrl", approve.getImageAttachs());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            }
        });

        //待审批
        if ("wait".equals(approve.getNodeStatus())) {
            // Pending steps hide the comment and show the not-handled block; both branches set
            // these views because a recycled row may carry the other state.
            groupViewHolder.tv_details_content.setVisibility(View.GONE);
            groupViewHolder.ll_no_deal.setVisibility(View.VISIBLE);
            // A static flag on ApproveDetailsActivity, read at bind time, so rows already bound
            // keep their visibility until the list is redrawn.
            if (ApproveDetailsActivity.isMyInitiate) { //我发起的审批才能提醒
                groupViewHolder.ll_remind.setVisibility(View.VISIBLE);
                groupViewHolder.ll_remind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a getRemainGone of "0" is passed to the listener with the group
                        // position; any other value, including null, just shows the "already
                        // reminded" toast.
                        if ("0".equals(approve.getRemainGone())) {
                            if (onRemaindListener != null) {
                                onRemaindListener.onRemaind(groupPosition);
                            }
                        } else {
                            Toast.makeText(mContext, "已提醒", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                groupViewHolder.ll_remind.setVisibility(View.GONE);
            }
        } else {
            groupViewHolder.tv_details_content.setText(approve.getApproveComment());
            // The comment text is set even when empty, then the view is hidden if the comment is
            // null or empty.
            if (!TextUtils.isEmpty(approve.getApproveComment())) {
                groupViewHolder.tv_details_content.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.tv_details_content.setVisibility(View.GONE);
            }
            groupViewHolder.ll_no_deal.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps on them are handled by the click
        // listener each child row gets in getChildView.
        return false;
    }

    /**
     * Views looked up once when a group row is inflated and kept in the row's tag for reuse.
     */
    class GroupViewHolder {
        private TextView tv_name, tv_time, tv_position, tv_details_content, tv_no_content,tv_result;
        private ImageView iv_head_dot;
        private GridView gv_image_list;
        private LinearLayout ll_no_deal;
        private LinearLayout ll_remind;
    }

    class ChildViewHolder {
        private TextView tv_appendix_name;
    }

    /**
     * Called for a remind tap on a pending step, with the group position so the owner can find the
     * Approve in its own list.
     */
    public interface OnRemaindListener {
        public void onRemaind(int groupPosition);
    }

    public OnRemaindListener getOnRemaindListener() {
        return onRemaindListener;
    }

    public void setOnRemaindListener(OnRemaindListener onRemaindListener) {
        this.onRemaindListener = onRemaindListener;
    }
}
