/*
 * Renders a question list as results. Each question is a group, and each of its options is a child
 * row showing the option text and a progress bar of how many picked it out of all answers. A child
 * row also shows a mark when the option is flagged as selected. Data comes from the shared mList
 * in the same way as in the answering adapter, and the group rows are built identically. No click
 * handlers are attached to rows, and each row is rebuilt purely from model fields every time it is
 * bound.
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
import com.quanotra.skxwy.entity.ItemQuestion;
import com.quanotra.skxwy.entity.NotifyQuestion;
import com.quanotra.skxwy.framework.view.HorizontalProgressBarWithNumber;

import java.util.List;

public class QusetionFinishExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group position indexes the question, and that question's option list supplies the children,
     * so neither may be null.
     */
    private List<NotifyQuestion> mList;
    public  interface MyRadioButtonListener{
        public  void chooseItem(int groupPosition,int childPosition);
    }
    public  interface  MyCheckBoxButtonListener{
        public  void chooseItem(int groupPosition,int childPosition,Boolean isClicked);
    }
    private MyRadioButtonListener radioButtonListener;

    private MyCheckBoxButtonListener checkBoxButtonListener;

    public QusetionFinishExpandableListAdapter(Context mContext, List<NotifyQuestion> mList) {
        this.mContext=mContext;
        this.mList=mList;
    }
    /***
     * 获取二级item
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public ItemQuestion getChild(int groupPosition, int childPosition) {
        // Plain list lookups, so an out-of-range position throws IndexOutOfBoundsException.
        return mList.get(groupPosition).getOptionList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are bare positions, unique only within a group, which is why hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is stored in the tag so that reused rows skip inflation and the findViewById
        // calls.
        if (convertView==null){
            viewHolder =new ViewHolder();
            convertView =View.inflate(mContext, R.layout.item_notify_question_finish_child,null);
            viewHolder.tv_option= (TextView) convertView.findViewById(R.id.tv_option);
            viewHolder.hp_progress=(HorizontalProgressBarWithNumber) convertView.findViewById(R.id.hp_progress);
            viewHolder.iv_choose=(ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemQuestion item =getChild(groupPosition,childPosition);
        //问题类型
        String quesType =getGroup(groupPosition).getQuesType();
        viewHolder.tv_option.setText(item.getOptionNo()+"、"+item.getOptionText());
        // The bar's scale is the option's total answer count and its fill is how many picked it.
        // For example, max 20 with progress 5 draws a quarter-filled bar.
        viewHolder.hp_progress.setMax(item.getAllAnswerNum());//总共人数；
        viewHolder.hp_progress.setProgress(item.getSelectedNum());

        if(TextUtils.isEmpty(item.getSelectedNum()+"")){
            viewHolder.hp_progress.setText("0人");
        }else{
            // The label shows the raw count with the 人 suffix, for example 5人.
            viewHolder.hp_progress.setText(item.getSelectedNum()+"人");
        }

        // Selection is a string flag compared with "1"; any other value, including null, counts as
        // not selected.
        if ("1".equals(item.getIsSelected())){//如果选中了

            // The mark drawable depends on the question type, so single and multiple choice keep
            // their own check styles.
            if ("singleChoice".equals(quesType))  {//单选
                viewHolder.iv_choose.setImageResource(R.drawable.question_single_choice_true);
            }
            else  if ("multipleChoice".equals(quesType)) {//多选
                viewHolder.iv_choose.setImageResource(R.drawable.notify_check_true);
            }

        }else{
            // Clearing the image matters because the view may be recycled from a selected row and
            // would otherwise keep that row's mark.
            viewHolder.iv_choose.setImageBitmap(null);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).getOptionList().size();
    }

    /**
     * 获取分组数据
     * @param groupPosition
     * @return
     */
    @Override
    public NotifyQuestion getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder viewHolder;
        if(convertView==null){
            viewHolder =new GroupViewHolder();
            convertView =View.inflate(mContext, R.layout.item_notify_question_group,null);
            viewHolder.iv_question_type=(ImageView)convertView.findViewById(R.id.iv_question_type);
            viewHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (GroupViewHolder) convertView.getTag();
        }
        NotifyQuestion item =getGroup(groupPosition);
        String quesType =item.getQuesType();

        // Only single and multiple choice get a type icon; any other type hides it.
        if ("singleChoice".equals(quesType)){//单选问题
            viewHolder.iv_question_type.setVisibility(View.VISIBLE);
            viewHolder.iv_question_type.setImageResource(R.drawable.icon_single_selector);
        }else if ("multipleChoice".equals(quesType)){//多选问题
            viewHolder.iv_question_type.setVisibility(View.VISIBLE);
            viewHolder.iv_question_type.setImageResource(R.drawable.icon_multiple_choice);
        }else {//其它问题
            viewHolder.iv_question_type.setVisibility(View.GONE);
        }

        // Questions are numbered from 1: position 0 with text Q shows 1、Q.
        viewHolder.tv_content.setText((groupPosition+1)+"、"+item.getQuesText());
        return convertView;
    }

    public MyRadioButtonListener getRadioButtonListener() {
        return radioButtonListener;
    }

    public void setRadioButtonListener(MyRadioButtonListener radioButtonListener) {
        this.radioButtonListener = radioButtonListener;
    }

    public MyCheckBoxButtonListener getCheckBoxButtonListener() {
        return checkBoxButtonListener;
    }

    public void setCheckBoxButtonListener(MyCheckBoxButtonListener checkBoxButtonListener) {
        this.checkBoxButtonListener = checkBoxButtonListener;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * child item是否可以点击，返回true可 False 不可
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Result rows are display only, so the list does not treat child taps as selections.
        return false;
    }
    //child的view holder
    class ViewHolder{
     private TextView tv_option;
     private HorizontalProgressBarWithNumber hp_progress;
     private ImageView iv_choose;
    }
    //group的view holder
    class GroupViewHolder{
        private ImageView iv_question_type;
        private TextView tv_content;
    }
}
