/*
 * Stores one check parameter of a plan in LitePal, both as received and as filled in, so
 * inspection can go on offline. A Radio parameter keeps its chosen option twice, the code in
 * attrValue and the name in selectValue, both taken from optionList. A Date parameter keeps its
 * display string in attrTime1.
 */
package com.quanotra.skxwy.entity;

import java.util.List;
import org.litepal.crud.DataSupport;

/**
 * 计划的检查参数，也存本地（离线巡检）。LitePal 按 Plan 的 attrList 关联，外键列为 plan_id；
 * 其 optionList 为单选项。
 */
public class PlanAttr extends DataSupport {
    /**
     * The server-side parameter id, separate from the LitePal row id held in id.
     */
    private String attrId;    //参数ID
    private String attrName;    //参数名称
    /** 参数类型：Text、Number、Date、Radio。 */
    private String attrType;
    /** 录入的值；单选时为所选项的编码。 */
    private String attrValue;
    /** 日期类型的显示值。 */
    private String attrTime1;
    /** 单选时所选项的名称。 */
    private String selectValue;
    /**
     * Used only as the input hint; nothing here compares a value against it.
     */
    private String normalValue;    //正常值（输入框的提示）
    /**
     * LitePal loads associations lazily by default, so after a plain query this list may be null.
     */
    private List<OptionItem> optionList;    //单选项
    /** LitePal 的行ID，保存后由 LitePal 填入。 */
    private int id;

    public String getAttrId() {
        return attrId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrType() {
        return attrType;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public String getAttrTime1() {
        return attrTime1;
    }

    public void setAttrTime1(String attrTime1) {
        this.attrTime1 = attrTime1;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public String getNormalValue() {
        return normalValue;
    }

    public void setNormalValue(String normalValue) {
        this.normalValue = normalValue;
    }

    public List<OptionItem> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<OptionItem> optionList) {
        this.optionList = optionList;
    }

    /**
     * Zero before the first save; a nonzero value marks a row that is already stored.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
