package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 房屋按收费项目分组的欠费，duelist 为该项目下的各笔欠费。
 */
public class RoomArrear {
    private String itemName;    //收费项目
    private List<ArrearBean> duelist;    //欠费明细
    /** 组的选择状态："0" 未选，"1" 部分选，"2" 全选。 */
    private String isChoose;
    /** 本组已选金额，按 BigDecimal 解析；接口未给出时为 "0"。 */
    private String totalMoney = "0";

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<ArrearBean> getDuelist() {
        return duelist;
    }

    public void setDuelist(List<ArrearBean> duelist) {
        this.duelist = duelist;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }
}
