package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 本地标志（存于 LitePal，取最后一行使用）
 */
public class Simpleness extends DataSupport {
    /** 是否首次进入；看过引导页后保存为 false。 */
    private boolean first;
    /** 抄表数据是否有未提交的修改，"1" 为有。 */
    private String isChange;
    /** 本地菜单的版本标记。 */
    private String hasUpdateApply;
    /** LitePal 的行ID，保存后由 LitePal 填入。 */
    private int id;

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getIsChange() {
        return isChange;
    }

    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }

    public String getHasUpdateApply() {
        return hasUpdateApply;
    }

    public void setHasUpdateApply(String hasUpdateApply) {
        this.hasUpdateApply = hasUpdateApply;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
