/*
 * Detail of one finished inspection record: the device and task info, the entered parameters, and
 * whether a repair was reported. How the repair was handled is held in the nested RepairInfo.
 * RepairInfo has its own image list, separate from the work images of the outer record. Every
 * field stays null unless the response fills it, so check repairInfo for null before reading its
 * status.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 一条巡检历史的详情：设备信息、作业说明、参数录入、是否报修、报修处理情况与图片。
 */
public class CheckHistItem {
    /**
     * Reuses the equipment type nested in WorkPlanInfo, so device fields read the same here as in
     * a work plan.
     */
    private WorkPlanInfo.Equipment obDetail; // 设备与作业信息
    private String taskInfo; // 作业说明
    private List<PlanAttr> attrList; // 参数录入
    /**
     * Compare with "0".equals(flagRepair) so that a null flag does not throw.
     */
    private String flagRepair; // "0" 表示报修
    private RepairInfo repairInfo; // 报修处理情况
    private List<String> imgList; // 作业图片

    public WorkPlanInfo.Equipment getObDetail() {
        return obDetail;
    }

    public void setObDetail(WorkPlanInfo.Equipment obDetail) {
        this.obDetail = obDetail;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

    public List<PlanAttr> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<PlanAttr> attrList) {
        this.attrList = attrList;
    }

    public String getFlagRepair() {
        return flagRepair;
    }

    public void setFlagRepair(String flagRepair) {
        this.flagRepair = flagRepair;
    }

    public RepairInfo getRepairInfo() {
        return repairInfo;
    }

    public void setRepairInfo(RepairInfo repairInfo) {
        this.repairInfo = repairInfo;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    /**
     * 报修的处理情况。
     */
    public static class RepairInfo {
        private String status; // TODO 待处理，DONE 已处理，NONEED 无需处理，CANNOT 无法处理
        private String repairUser; // 处理人
        /**
         * Time kept as the text the server sends; no parsing happens here.
         */
        private String repairDate; // 处理时间
        private String repairInfo; // 处理说明
        /**
         * Photos of the repair handling, distinct from the outer record's imgList of inspection
         * photos.
         */
        private List<String> imgList; // 处理图片

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRepairUser() {
            return repairUser;
        }

        public void setRepairUser(String repairUser) {
            this.repairUser = repairUser;
        }

        public String getRepairDate() {
            return repairDate;
        }

        public void setRepairDate(String repairDate) {
            this.repairDate = repairDate;
        }

        public String getRepairInfo() {
            return repairInfo;
        }

        public void setRepairInfo(String repairInfo) {
            this.repairInfo = repairInfo;
        }

        public List<String> getImgList() {
            return imgList;
        }

        public void setImgList(List<String> imgList) {
            this.imgList = imgList;
        }
    }
}
