/*
 * Groups the data of one check record: a list of id-value attributes, a SimpleArgs block of string
 * identifiers and flags, and a list of image strings. Each part is set and read separately, and
 * all three are null until set. Nothing here links the parts or checks that any of them is
 * present.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class CheckeLocalData {
    public CheckeLocalData() {
    }

    private List<Attr> attrList;
    private SimpleArgs simpleArgs;

    public List<Attr> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<Attr> attrList) {
        this.attrList = attrList;
    }

    public SimpleArgs getSimpleArgs() {
        return simpleArgs;
    }

    public void setSimpleArgs(SimpleArgs simpleArgs) {
        this.simpleArgs = simpleArgs;
    }

    /**
     * Declared after the nested-type accessors but part of the same outer object; the setter keeps
     * the given list reference itself.
     */
    private List<String> imgList;

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    /**
     * An inner, non-static class: creating one needs an enclosing CheckeLocalData, as in data.new
     * SimpleArgs(), and the instance keeps a hidden reference to that outer object.
     */
    public class SimpleArgs {
        public SimpleArgs() {
        }

        private String companyId;
        private String flagRepair;
        private String taskInfo;
        private String instanceId;
        private String obId;
        private String repairUser;

        public String getRepairUser() {
            return repairUser;
        }

        public void setRepairUser(String repairUser) {
            this.repairUser = repairUser;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getFlagRepair() {
            return flagRepair;
        }

        public void setFlagRepair(String flagRepair) {
            this.flagRepair = flagRepair;
        }

        public String getTaskInfo() {
            return taskInfo;
        }

        public void setTaskInfo(String taskInfo) {
            this.taskInfo = taskInfo;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getObId() {
            return obId;
        }

        public void setObId(String obId) {
            this.obId = obId;
        }
    }

    /**
     * Also an inner class, so it is built as data.new Attr(). Each entry pairs one attrId with one
     * attrValue, and the list may hold several entries with the same attrId, since nothing checks
     * for duplicates.
     */
    public class Attr {
        public Attr() {
        }


        private String attrId;
        private String attrValue;

        public String getAttrId() {
            return attrId;
        }

        public void setAttrId(String attrId) {
            this.attrId = attrId;
        }

        public String getAttrValue() {
            return attrValue;
        }

        public void setAttrValue(String attrValue) {
            this.attrValue = attrValue;
        }
    }
}
