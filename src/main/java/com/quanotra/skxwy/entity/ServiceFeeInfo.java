package com.quanotra.skxwy.entity;

/**
 * 服务单的费用信息（ServiceDetails.feeInfos）
 */
public class ServiceFeeInfo {
    /** 应收金额（接口字段即为 initAmout）。 */
    private String initAmout;
    private String payAmount;    //实收金额

    public String getInitAmout() {
        return initAmout;
    }

    public void setInitAmout(String initAmout) {
        this.initAmout = initAmout;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
