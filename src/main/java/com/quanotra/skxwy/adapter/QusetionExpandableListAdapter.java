/*
 * Binds a list of questions into an expandable list, with each question as a group and its options
 * as children. Each option row shows either a radio button or a check box, chosen by the group's
 * question type. Groups and children are both read straight from the shared mList, and the
 * children of a group are that question's option list. A tap on an option does not change the data
 * here; it is passed by position to whichever of the two listeners has been set. The checked state
 * is read again from the option's isChoose flag every time a row is bound.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.ItemQuestion;
import com.quanotra.skxwy.entity.NotifyQuestion;

import java.util.List;

public class QusetionExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Questions in display order. Group positions index this list directly, and each entry's
     * option list supplies that group's children, so neither the list nor any option list may be
     * null.
     */
    private List<NotifyQuestion> mList;

    /**
     * Receives the group and child position of a tapped single-choice option; updating the data is
     * left to the receiver.
     */
    public  interface MyRadioButtonListener{
        public  void chooseItem(int groupPosition,int childPosition);
    }
    private MyRadioButtonListener radioButtonListener;
    /**
     * Receives the positions of a tapped multiple-choice option together with the checked state
     * the row had when it was last bound.
     */
    public  interface  MyCheckBoxButtonListener{
        public  void chooseItem(int groupPosition,int childPosition,Boolean isClicked);
    }
    private MyCheckBoxButtonListener checkBoxButtonListener;

    public QusetionExpandableListAdapter(Context mContext, List<NotifyQuestion> mList) {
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
        // Plain list lookups, so a position outside either list throws IndexOutOfBoundsException.
        return mList.get(groupPosition).getOptionList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are bare positions, so they are unique only within one group and change when items
        // move; hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reused rows carry their holder in the tag, so each row view is inflated and searched
        // with findViewById only once.
        if (convertView==null){
            viewHolder =new ViewHolder();
            convertView =View.inflate(mContext, R.layout.item_notify_question_child,null);
            viewHolder.rb_question = (RadioButton) convertView.findViewById(R.id.rb_question);
            viewHolder.cb_question = (CheckBox) convertView.findViewById(R.id.cb_question);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ItemQuestion item =getChild(groupPosition,childPosition);

        //问题类型
        String quesType =getGroup(groupPosition).getQuesType();
        // Every row holds both controls and the type picks one. Visibility is set on both in each
        // branch so that a recycled row does not show the control from its previous question.
        if ("singleChoice".equals(quesType))  {//单选
            viewHolder.rb_question.setVisibility(View.VISIBLE);
            viewHolder.cb_question.setVisibility(View.GONE);

            viewHolder.rb_question.setText(item.getOptionNo()+"、"+item.getOptionText());
            // The button state comes only from the model: a tapped button may show itself checked,
            // but the next bind resets it to getIsChoose.
            viewHolder.rb_question.setChecked(item.getIsChoose());

            // The listener is replaced on each bind so that it captures this row's current
            // positions rather than those of the row the view was recycled from.
            viewHolder.rb_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioButtonListener!=null){
                        radioButtonListener.chooseItem(groupPosition,childPosition);
                    }
                }
            });
        }else if("multipleChoice".equals(quesType)){//多选
            viewHolder.rb_question.setVisibility(View.GONE);
            viewHolder.cb_question.setVisibility(View.VISIBLE);

            viewHolder.cb_question.setChecked(item.getIsChoose());
            // Read right after setChecked, so it equals the model's flag before any tap. For
            // example, an option that was chosen and is now tapped reports true.
            final Boolean isChecked =viewHolder.cb_question.isChecked();

            viewHolder.cb_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxButtonListener!=null){
                        checkBoxButtonListener.chooseItem(groupPosition,childPosition,isChecked);
                    }
                }
            });
            viewHolder.cb_question.setText(item.getOptionNo()+"、"+item.getOptionText());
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
        //group item的
        GroupViewHolder viewHolder;
        // Group rows use the same holder-in-tag reuse as child rows.
        if(convertView==null){
            viewHolder =new GroupViewHolder();
            convertView =View.inflate(mContext, R.layout.item_notify_question_group,null);
            viewHolder.iv_question_type= (ImageView) convertView.findViewById(R.id.iv_question_type);
            viewHolder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (GroupViewHolder) convertView.getTag();
        }
        NotifyQuestion item =getGroup(groupPosition);
        String quesType =item.getQuesType();
         // Only the two known question types get an icon; any other type hides the icon view.
         if ("singleChoice".equals(quesType)){//单选问题
            viewHolder.iv_question_type.setVisibility(View.VISIBLE);
             viewHolder.iv_question_type.setImageResource(R.drawable.icon_single_selector);
        }else if ("multipleChoice".equals(quesType)){//多选问题
            viewHolder.iv_question_type.setVisibility(View.VISIBLE);
             viewHolder.iv_question_type.setImageResource(R.drawable.icon_multiple_choice);
        }else {//其它问题
            viewHolder.iv_question_type.setVisibility(View.GONE);
        }
        // Questions are numbered from 1, so position 0 with text Q renders as 1、Q.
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
        // With false, the list's own child click handling does not fire, and choosing an option
        // goes through the button listeners instead.
        return false;
    }
    //child的view holder
    class ViewHolder{
        private RadioButton rb_question;
        private CheckBox cb_question;
    }
    //group的view holder
    class GroupViewHolder{
        private ImageView iv_question_type;
        private TextView tv_content;
    }
}
