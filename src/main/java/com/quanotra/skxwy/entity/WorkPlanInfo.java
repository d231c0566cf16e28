/*
 * Wraps one response about a patrol or inspection point: a result code and messages, the point's
 * details in resultEntity, and the plans tied to that point in resultList. Equipment and PlanItem
 * are non-static inner classes, so each instance needs an enclosing WorkPlanInfo to be created
 * (outer.new PlanItem()) and keeps a hidden reference to it. That is why the outer class must be
 * Serializable too: serializing an inner instance also writes its enclosing WorkPlanInfo and
 * everything that object references. Apart from accessors, there is no logic.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 工作计划
 */
public class WorkPlanInfo implements Serializable{
    /**
     * A primitive int, so an absent code reads as 0 rather than null, and callers cannot tell a
     * missing code from an explicit 0.
     */
    private int resultCode;     //处理结果码
    /**
     * A String flag rather than a boolean, so any value the caller checks for is compared as text.
     */
    private String isChgCache;  //是否改变了缓存信息
    private String otherMsg;    //其他信息
    private String resultMsg;   //结果信息
    /**
     * Null until set; it holds only one point's details even when resultList carries many plans.
     */
    private Equipment resultEntity; //单个巡更点的信息
    /**
     * The setter stores and the getter returns the same list reference, so changes made through
     * getResultList show up in this object; the field is null until set, which is different from
     * an empty list.
     */
    private List<PlanItem> resultList; //巡更点对应的计划列表

    /**
     * One plan for the point. Its accessors for planBDate and planEDate appear before those
     * fields, which Java permits.
     */
    public class PlanItem implements Serializable {
        private String planId;  //计划ID
        private String instanceId;   //点设备的ID
        private String planType;     //巡更类型
        private String planDate;     //计划号
        private String planRate;     //巡更进度
        /**
         * leftCount and planRate are text, so any arithmetic on the remaining count or progress
         * needs parsing first.
         */
        private String leftCount;    //剩余次数
        private String lastCheckTime;//最后巡更时间

        public String getPlanBDate() {
            return planBDate;
        }

        public void setPlanBDate(String planBDate) {
            this.planBDate = planBDate;
        }

        public String getPlanEDate() {
            return planEDate;
        }

        public void setPlanEDate(String planEDate) {
            this.planEDate = planEDate;
        }

        private String planBDate;   //开始巡检时间
        private String planEDate;   //结束巡检时间
        private String status;      //工作情况
        /**
         * The interval and next execution time are stored independently; nothing here derives one
         * from the other or from lastCheckTime.
         */
        private String planInterval;//巡更计划间隔
        private String nextExecuteTime;//下次执行时间

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getPlanType() {
            return planType;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }

        public String getPlanDate() {
            return planDate;
        }

        public void setPlanDate(String planDate) {
            this.planDate = planDate;
        }

        public String getPlanRate() {
            return planRate;
        }

        public void setPlanRate(String planRate) {
            this.planRate = planRate;
        }

        public String getLeftCount() {
            return leftCount;
        }

        public void setLeftCount(String leftCount) {
            this.leftCount = leftCount;
        }

        public String getLastCheckTime() {
            return lastCheckTime;
        }

        public void setLastCheckTime(String lastCheckTime) {
            this.lastCheckTime = lastCheckTime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPlanInterval() {
            return planInterval;
        }

        public void setPlanInterval(String planInterval) {
            this.planInterval = planInterval;
        }

        public String getNextExecuteTime() {
            return nextExecuteTime;
        }

        public void setNextExecuteTime(String nextExecuteTime) {
            this.nextExecuteTime = nextExecuteTime;
        }
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * Details of one inspection point or device. planDate, planRate and planType reuse names from
     * PlanItem, but the two sets are separate fields with no link between them.
     */
    public class Equipment implements Serializable{
        private String obId;   //实例ID
        private String obName; //实例名称

        public String getCheckName() {
            return checkName;
        }

        public void setCheckName(String checkName) {
            this.checkName = checkName;
        }

        private String checkName;//巡检点名称
        private String obCode;   //巡检事件编号
        private String obPosition;//巡检位置
        private String obUseDate; //购置日期
        private String obPower;  //电源
        private String obModel;  //型号
        private String obFactory;//制造商
        private String checkTime;//最后检测时间
        private String checkUser;//检测人

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        private String planDate;    //计划号
        private String planRate;    //巡更进度
        private String planType;    //计划类型
        private String taskId;   //巡检任务编号
        /**
         * Like checkName, typeId has its accessors declared above the field, and field order has
         * no effect.
         */
        private String typeId;   //巡检点或设备编号
        private String status; //当前状态

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPlanType() {
            return planType;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }

        public String getObId() {
            return obId;
        }

        public void setObId(String obId) {
            this.obId = obId;
        }

        public String getObName() {
            return obName;
        }

        public void setObName(String obName) {
            this.obName = obName;
        }

        public String getObCode() {
            return obCode;
        }

        public void setObCode(String obCode) {
            this.obCode = obCode;
        }

        public String getObPosition() {
            return obPosition;
        }

        public void setObPosition(String obPosition) {
            this.obPosition = obPosition;
        }

        public String getObUseDate() {
            return obUseDate;
        }

        public void setObUseDate(String obUseDate) {
            this.obUseDate = obUseDate;
        }

        public String getObPower() {
            return obPower;
        }

        public void setObPower(String obPower) {
            this.obPower = obPower;
        }

        public String getObModel() {
            return obModel;
        }

        public void setObModel(String obModel) {
            this.obModel = obModel;
        }

        public String getObFactory() {
            return obFactory;
        }

        public void setObFactory(String obFactory) {
            this.obFactory = obFactory;
        }

        public String getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(String checkTime) {
            this.checkTime = checkTime;
        }

        public String getCheckUser() {
            return checkUser;
        }

        public void setCheckUser(String checkUser) {
            this.checkUser = checkUser;
        }

        public String getPlanDate() {
            return planDate;
        }

        public void setPlanDate(String planDate) {
            this.planDate = planDate;
        }

        public String getPlanRate() {
            return planRate;
        }

        public void setPlanRate(String planRate) {
            this.planRate = planRate;
        }
    }

    public String getIsChgCache() {
        return isChgCache;
    }

    public void setIsChgCache(String isChgCache) {
        this.isChgCache = isChgCache;
    }

    public Equipment getResultEntity() {
        return resultEntity;
    }

    public void setResultEntity(Equipment resultEntity) {
        this.resultEntity = resultEntity;
    }

    /**
     * Returns the stored list as it is, so a caller looping over it must handle null first.
     */
    public List<PlanItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<PlanItem> resultList) {
        this.resultList = resultList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
