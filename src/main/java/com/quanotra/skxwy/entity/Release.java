/*
 * Holds one release record as flat string fields plus three nested parts: a list of pass-log
 * entries, a TransMapBean of filter values, and a list of temporary image names. Gson reads and
 * writes the fields directly by name, so each field name must match its JSON key, and renaming a
 * field breaks the mapping even if its getter is kept; bdunit is the one field mapped through
 * @SerializedName. Every accessor only reads or writes its field, with no checks or defaults, so
 * any key absent from the JSON leaves its field null. The pass-log list reuses the entry type
 * nested in ReleaseDetail, which ties the two classes together.
 */
package com.quanotra.skxwy.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Release {

    /**
     * releaseId : ff8080816558e96d016560f02b4a079b
     * releaseNo : F201712080002
     * idType : 01
     * releaseDate : 2017-12-12 12:12:32
     * releaseOutDate : 2017-12-12 12:12:32
     * releaseCheckDate : 2017-12-12 12:12:32
     * status : 0F
     * releaseType : 1/0
     * releaseReason : 6
     * roomId : ff8080815b9f7ec3015b9f85e2e90039
     * bdId : 1//113/34/115/118/119/120/ff80808159a7fc1f0159a80957bd0091/ff80808159a7fc1f0159a80957d70093
     * unitId : ff80808159a7fc1f0159a80957d70093
     * xqId : ff80808159a7fc1f0159a80957bd0091
     * operationType : 1
     * processResult : 1
     * processInfo :
     * tempImgUrls : ["a"]
     * transMap : {"bd-unit":"ff8080815b9f7ec3015b9f85e2e90039","idType":"01","releaseType":"1|6","roomId":"ff8080815b9f7ec3015b9f85e2e90039","status":"0F","xqId":"ff80808159a7fc1f0159a80957bd0091"}
     */

    private String releaseId;
    private String releaseNo;
    private String custName;
    private String custTel;
    private String idType;
    private String idNum;
    private String licensePlate;
    /**
     * The date fields keep the raw strings as sent, with no parsing, so any ordering or formatting
     * must parse them first; the sample above shows a date with a time.
     */
    private String releaseDate;
    private String releaseOutDate;
    private String releaseOutUser;
    private String releaseCheckDate;
    private String releaseCheckUser;
    /**
     * Kept as an opaque code string; nothing here checks it against a set of allowed values.
     */
    private String status;
    /**
     * The sample joins two parts with a slash, while the transMap sample joins them with a
     * vertical bar, so code that splits this value must know which separator it holds.
     */
    private String releaseType;
    private String releaseReason;
    private String physicalInv;
    private String roomId;
    /**
     * In the sample this is a slash-separated path whose last two segments equal the sample xqId
     * and unitId, while ReleaseDetail's sample holds a single id, so it cannot be assumed to be
     * one key.
     */
    private String bdId;
    private String unitId;
    private String xqId;
    /**
     * Uses the entry type nested in ReleaseDetail, so both classes parse the pass log into the
     * same shape; moving or renaming that nested class changes this field too.
     */
    private List<ReleaseDetail.InfReleasePassLogEntityListBean> infReleasePassLogEntityList;
    private String operationType;
    private String processResult;
    private String processInfo;
    /**
     * Its fields repeat several top-level ones (idType, releaseType, roomId, status, xqId), but
     * nothing here keeps the two copies in step.
     */
    private TransMapBean transMap;
    private String remark;
    /**
     * Has no initializer, so it stays null rather than empty when the key is missing; callers must
     * check before iterating.
     */
    private List<String> tempImgUrls;

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getReleaseNo() {
        return releaseNo;
    }

    public void setReleaseNo(String releaseNo) {
        this.releaseNo = releaseNo;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustTel() {
        return custTel;
    }

    public void setCustTel(String custTel) {
        this.custTel = custTel;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseOutDate() {
        return releaseOutDate;
    }

    public void setReleaseOutDate(String releaseOutDate) {
        this.releaseOutDate = releaseOutDate;
    }

    public String getReleaseOutUser() {
        return releaseOutUser;
    }

    public void setReleaseOutUser(String releaseOutUser) {
        this.releaseOutUser = releaseOutUser;
    }

    public String getReleaseCheckDate() {
        return releaseCheckDate;
    }

    public void setReleaseCheckDate(String releaseCheckDate) {
        this.releaseCheckDate = releaseCheckDate;
    }

    public String getReleaseCheckUser() {
        return releaseCheckUser;
    }

    public void setReleaseCheckUser(String releaseCheckUser) {
        this.releaseCheckUser = releaseCheckUser;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public String getReleaseReason() {
        return releaseReason;
    }

    public void setReleaseReason(String releaseReason) {
        this.releaseReason = releaseReason;
    }

    public String getPhysicalInv() {
        return physicalInv;
    }

    public void setPhysicalInv(String physicalInv) {
        this.physicalInv = physicalInv;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show up in this object.
     */
    public List<ReleaseDetail.InfReleasePassLogEntityListBean> getInfReleasePassLogEntityList() {
        return infReleasePassLogEntityList;
    }

    public void setInfReleasePassLogEntityList(List<ReleaseDetail.InfReleasePassLogEntityListBean> infReleasePassLogEntityList) {
        this.infReleasePassLogEntityList = infReleasePassLogEntityList;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getProcessResult() {
        return processResult;
    }

    public void setProcessResult(String processResult) {
        this.processResult = processResult;
    }

    public String getProcessInfo() {
        return processInfo;
    }

    public void setProcessInfo(String processInfo) {
        this.processInfo = processInfo;
    }

    public List<String> getTempImgUrls() {
        return tempImgUrls;
    }

    public void setTempImgUrls(List<String> tempImgUrls) {
        this.tempImgUrls = tempImgUrls;
    }

    public TransMapBean getTransMap() {
        return transMap;
    }

    public void setTransMap(TransMapBean transMap) {
        this.transMap = transMap;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Static so it can be built without an enclosing Release; it is a distinct type from
     * ReleaseDetail.TransMapBean even though both declare the same fields, so an instance of one
     * cannot be assigned to the other.
     */
    public static class TransMapBean {
        /**
         * bd-unit : ff8080815b9f7ec3015b9f85e2e90039
         * idType : 01
         * releaseType : 1|6
         * roomId : ff8080815b9f7ec3015b9f85e2e90039
         * status : 0F
         * xqId : ff80808159a7fc1f0159a80957bd0091
         */

        @SerializedName("bd-unit")
        private String bdunit;
        /**
         * Apart from bdunit, these field names match their JSON keys as they stand.
         */
        private String idType;
        private String releaseType;
        private String roomId;
        private String status;
        private String xqId;

        public String getIdType() {
            return idType;
        }

        public void setIdType(String idType) {
            this.idType = idType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Code reaches the JSON bd-unit value only through this getter, whose name follows the
         * Java field.
         */
        public String getBdunit() {
            return bdunit;
        }

        public void setBdunit(String bdunit) {
            this.bdunit = bdunit;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getReleaseType() {
            return releaseType;
        }

        public void setReleaseType(String releaseType) {
            this.releaseType = releaseType;
        }

        public String getXqId() {
            return xqId;
        }

        public void setXqId(String xqId) {
            this.xqId = xqId;
        }
    }
}
