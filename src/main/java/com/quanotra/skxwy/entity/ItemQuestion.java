/*
 * Holds one answer option of a question: its ids, number, text and sort value, the selection state
 * as sent in isSelected, a separate local choice flag, and counts of choosers and participants.
 */
package com.quanotra.skxwy.entity;

public class ItemQuestion {
    private String optionId; // 选项ID
    private String quesId; // 问题ID
    private String optionNo; //  选项序号
    private String optionText; // 选项内容',
    private String optionSort; // 序号 ',
    private String isSelected; //  选中状态 0否，1是',
    /**
     * Starts false, so getIsChoose returns false rather than null until set; it is separate from
     * isSelected, and setting one never changes the other.
     */
    private Boolean isChoose = false; //  选择状态
    /**
     * Both counts are ints that default to 0, so a caller computing a share, such as 3 of 12
     * giving 25 percent, must handle allAnswerNum being 0.
     */
    private int selectedNum;// 选择人数
    private int allAnswerNum;// 参与人数

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getOptionNo() {
        return optionNo;
    }

    public void setOptionNo(String optionNo) {
        this.optionNo = optionNo;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getOptionSort() {
        return optionSort;
    }

    public void setOptionSort(String optionSort) {
        this.optionSort = optionSort;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public Boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(Boolean isChoose) {
        this.isChoose = isChoose;
    }

    public int getSelectedNum() {return selectedNum; }

    public void setSelectedNum(int selectedNum) {this.selectedNum = selectedNum; }

    public int getAllAnswerNum() {return allAnswerNum; }

    public void setAllAnswerNum(int allAnswerNum) {this.allAnswerNum = allAnswerNum; }
}
