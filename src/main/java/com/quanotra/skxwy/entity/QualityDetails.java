/*
 * Holds the full record of one quality-check item: what was checked and where, who checked it and
 * when, whether a problem was found and what was deducted, the rectification demand, deadline and
 * responsible staff, the check photos, and the history of rectification and acceptance steps in
 * the nested QualityProblem list. Every field is a string or a list of strings, so codes such as
 * ifProblem and zgStatus are compared as text and never parsed. Both this class and QualityProblem
 * implement Serializable so the whole tree can be put into an Intent, and any field type added
 * must be serializable as well.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 品质检查项的详情，也作为录入页的参数经 Intent 传递，故可序列化。
 */
public class QualityDetails implements Serializable {
    /**
     * Key of this single detail row; checkId names the check that the row belongs to.
     */
    private String detailId;    //检查明细ID
    private String checkId;    //检查ID
    private String xqId;    //小区ID
    private String itemId;    //检查项ID
    private String itemName;    //检查项名称
    private String itemInfo;    //检查标准
    /** 是否整体项，"0" 时总显示检查标准的详情入口。 */
    private String ifOverall;
    private String busiBelong;    //检查业务
    private String testSite;    //受检部位
    private String checkUser;    //检查人
    /**
     * Check time as text, not parsed here.
     */
    private String checkDate;    //检查时间
    /** 是否有问题，"1" 为有。 */
    private String ifProblem;
    private String remark;    //检查情况
    /**
     * The deduction is text, so a value such as "2.5" must be parsed before it is added to a
     * score.
     */
    private String lostScore;    //扣分
    /**
     * rectifyReform holds the demand typed on the entry page, while zgRemark holds the demand as
     * loaded. They are separate fields, and nothing here copies one into the other.
     */
    private String rectifyReform;    //整改要求（录入）
    private String zgRemark;    //整改要求
    /** 整改状态：0 无需整改，1 未整改，2 待验收，3 验收通过，4 验收不通过，5 撤销。 */
    private String zgStatus;
    /**
     * Deadline as text; comparing it with today's date means parsing its format first.
     */
    private String finishDate;    //整改截止日期
    /**
     * personUser identifies the responsible person, and staffName and icon describe that person.
     * The three are set independently, so changing the person means updating all three.
     */
    private String personUser;    //整改责任人ID
    private String staffName;    //整改责任人
    private String icon;    //整改责任人头像
    /**
     * Addresses of the check photos. The list is null until set, so iterate only after a null
     * check.
     */
    private List<String> imgList;    //检查图片
    /**
     * The rectification history. Each entry's status tells which step it records, and the order is
     * whatever the setter received.
     */
    private List<QualityProblem> problemList;    //整改记录

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getIfOverall() {
        return ifOverall;
    }

    public void setIfOverall(String ifOverall) {
        this.ifOverall = ifOverall;
    }

    public String getBusiBelong() {
        return busiBelong;
    }

    public void setBusiBelong(String busiBelong) {
        this.busiBelong = busiBelong;
    }

    public String getTestSite() {
        return testSite;
    }

    public void setTestSite(String testSite) {
        this.testSite = testSite;
    }

    public String getCheckUser() {
        return checkUser;
    }

    public void setCheckUser(String checkUser) {
        this.checkUser = checkUser;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getIfProblem() {
        return ifProblem;
    }

    public void setIfProblem(String ifProblem) {
        this.ifProblem = ifProblem;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLostScore() {
        return lostScore;
    }

    public void setLostScore(String lostScore) {
        this.lostScore = lostScore;
    }

    public String getRectifyReform() {
        return rectifyReform;
    }

    public void setRectifyReform(String rectifyReform) {
        this.rectifyReform = rectifyReform;
    }

    public String getZgRemark() {
        return zgRemark;
    }

    public void setZgRemark(String zgRemark) {
        this.zgRemark = zgRemark;
    }

    public String getZgStatus() {
        return zgStatus;
    }

    /**
     * Stores the code as given; values outside 0 to 5 are not rejected.
     */
    public void setZgStatus(String zgStatus) {
        this.zgStatus = zgStatus;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getPersonUser() {
        return personUser;
    }

    public void setPersonUser(String personUser) {
        this.personUser = personUser;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<QualityProblem> getProblemList() {
        return problemList;
    }

    public void setProblemList(List<QualityProblem> problemList) {
        this.problemList = problemList;
    }

    /**
     * 一条整改/验收记录
     */
    public static class QualityProblem implements Serializable {
        /**
         * userId identifies who handled the step, and userIcon and checkUser describe that person
         * for display.
         */
        private String userId;    //处理人ID
        private String userIcon;    //处理人头像
        private String checkUser;    //处理人
        /** 记录状态：1 整改完成，2 撤销，3 验收通过，4 验收不通过，5 整改延迟。 */
        private String status;
        /**
         * Time of the step as text.
         */
        private String checkDate;    //时间
        private String remark;    //说明
        /**
         * Photos attached to this step, kept apart from the parent's check photos.
         */
        private List<String> imgList;    //图片地址

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public String getCheckUser() {
            return checkUser;
        }

        public void setCheckUser(String checkUser) {
            this.checkUser = checkUser;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Stores the code unchecked. These codes differ from the parent's zgStatus codes: 3 means
         * acceptance passed in both, but 2 means awaiting acceptance there and withdrawn here.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getCheckDate() {
            return checkDate;
        }

        public void setCheckDate(String checkDate) {
            this.checkDate = checkDate;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public List<String> getImgList() {
            return imgList;
        }

        public void setImgList(List<String> imgList) {
            this.imgList = imgList;
        }
    }
}
