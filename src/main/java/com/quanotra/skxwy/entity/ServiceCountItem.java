/*
 * Carries one row of service statistics, all as strings. It holds paired total and unfinished
 * counts for life services, enquiries, complaints, praise and repairs, plus a notification count,
 * an xq id and name, overall total and finished counts, an item name, a second-level service item
 * and a feedback rate. Each slot of ServiceCountDetails holds one instance. The accessors read and
 * assign fields without parsing, so arithmetic on any count is left to callers.
 */
package com.quanotra.skxwy.entity;

public class ServiceCountItem {

    /**
     * Counts are held as text and must be parsed before any arithmetic: Integer.parseInt("20")
     * yields 20, while null or an empty string makes it throw NumberFormatException, which callers
     * must guard against.
     */
    private String custNotifyTotalCount; //推送数

    private String srLifeTotalCount;//服务总数

    /**
     * Each category total (life, enquiry, complaint, praise, repair) has a matching unfinished
     * field, but the class never checks that the unfinished count stays at or below its total.
     */
    private String srLifeUnfinishCount;//服务业主不满意的数量

    private String srEnquiryUnfinishCount;//不满意

    private String srEnquiryTotalCount;//总数

    private String srComplaintTotalCount;//总数(投诉)

    private String srComplaintUnfinishCount;//满意
    private String srPraiseTotalCount;//总数

    private String srPraiseUnfinishCount;//满意

    private String srRepairTotalCount;//总数

    private String srRepairUnfinishCount;//满意
    private String xqId;//小区id
    private String xqName;//小区名称
    /**
     * totalCount and finishCount form a general pair beside the category ones. A caller that
     * derives a finished share must parse both, for example 15 finished of 20 total gives 15 / 20
     * = 0.75. A total of "0" needs separate handling to avoid dividing by zero.
     */
    private String totalCount;//服务总数
    private String finishCount;//已完成数
    private String itemName;//收费项目
    private String orderSubType;//二级服务项
    /**
     * Stored as a string, so its form, such as a fraction or a percentage with a sign, is whatever
     * the setter was given, and no range check applies.
     */
    private String feedBackRate;//反馈率

    public String getCustNotifyTotalCount() {
        return custNotifyTotalCount;
    }

    public void setCustNotifyTotalCount(String custNotifyTotalCount) {
        this.custNotifyTotalCount = custNotifyTotalCount;
    }

    public String getSrLifeTotalCount() {
        return srLifeTotalCount;
    }

    public void setSrLifeTotalCount(String srLifeTotalCount) {
        this.srLifeTotalCount = srLifeTotalCount;
    }

    public String getSrLifeUnfinishCount() {
        return srLifeUnfinishCount;
    }

    public void setSrLifeUnfinishCount(String srLifeUnfinishCount) {
        this.srLifeUnfinishCount = srLifeUnfinishCount;
    }

    public String getSrEnquiryUnfinishCount() {
        return srEnquiryUnfinishCount;
    }

    public void setSrEnquiryUnfinishCount(String srEnquiryUnfinishCount) {
        this.srEnquiryUnfinishCount = srEnquiryUnfinishCount;
    }

    public String getSrEnquiryTotalCount() {
        return srEnquiryTotalCount;
    }

    public void setSrEnquiryTotalCount(String srEnquiryTotalCount) {
        this.srEnquiryTotalCount = srEnquiryTotalCount;
    }

    public String getSrComplaintTotalCount() {
        return srComplaintTotalCount;
    }

    public void setSrComplaintTotalCount(String srComplaintTotalCount) {
        this.srComplaintTotalCount = srComplaintTotalCount;
    }

    public String getSrComplaintUnfinishCount() {
        return srComplaintUnfinishCount;
    }

    public void setSrComplaintUnfinishCount(String srComplaintUnfinishCount) {
        this.srComplaintUnfinishCount = srComplaintUnfinishCount;
    }

    public String getSrPraiseTotalCount() {
        return srPraiseTotalCount;
    }

    public void setSrPraiseTotalCount(String srPraiseTotalCount) {
        this.srPraiseTotalCount = srPraiseTotalCount;
    }

    public String getSrPraiseUnfinishCount() {
        return srPraiseUnfinishCount;
    }

    public void setSrPraiseUnfinishCount(String srPraiseUnfinishCount) {
        this.srPraiseUnfinishCount = srPraiseUnfinishCount;
    }

    public String getSrRepairTotalCount() {
        return srRepairTotalCount;
    }

    public void setSrRepairTotalCount(String srRepairTotalCount) {
        this.srRepairTotalCount = srRepairTotalCount;
    }

    public String getSrRepairUnfinishCount() {
        return srRepairUnfinishCount;
    }

    public void setSrRepairUnfinishCount(String srRepairUnfinishCount) {
        this.srRepairUnfinishCount = srRepairUnfinishCount;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(String finishCount) {
        this.finishCount = finishCount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }


    public String getOrderSubType() {
        return orderSubType;
    }

    public void setOrderSubType(String orderSubType) {
        this.orderSubType = orderSubType;
    }

    public String getFeedBackRate() {
        return feedBackRate;
    }

    public void setFeedBackRate(String feedBackRate) {
        this.feedBackRate = feedBackRate;
    }
}
