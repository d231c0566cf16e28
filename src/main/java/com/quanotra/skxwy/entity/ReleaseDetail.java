/*
 * Holds the full view of one release record: the same flat string fields as Release, a
 * TransMapBean of filter values, a list of temporary image names, and a list of pass-log entries
 * whose type is nested here and shared with Release. Gson sets the fields directly by name, so the
 * getters and setters serve application code only, and any key missing from the JSON leaves its
 * field null. Both nested types are static, so they can be created without an outer ReleaseDetail.
 * No method adds checks, defaults or copies; each accessor reads or writes one field.
 */
package com.quanotra.skxwy.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseDetail {

    /**
     * releaseId : ff8080816558e96d016560f02b4a079b
     * releaseNo : F201712080002
     * idType : 01
     * releaseDate : 2017-12-12
     * releaseOutDate : 2017-12-12
     * releaseCheckDate : 2017-12-12
     * status : 0F
     * releaseType : 1
     * releaseReason : 6
     * roomId : ff8080815b9f7ec3015b9f85e2e90039
     * bdId : ff80808159a7fc1f0159a80957bd0091
     * unitId : ff80808159a7fc1f0159a80957d70093
     * xqId : ff80808159a7fc1f0159a80957bd0091
     * operationType : 2
     * processResult : ttt
     * processInfo : tttt
     * tempImgUrls : ["ff8080816558e96d01655d8af0ef0087.JPG","ff8080816558e96d01655d8af103008b.JPG","ff8080816558e96d01655d8af112008f.JPG","ff8080816558e96d01655d8b4933009d.JPG","ff8080816558e96d01655d8af0f1008b.JPG","ff8080816558e96d01655d8b4951009f.JPG","ff8080816558e96d01655d8af107008f.JPG","ff8080816558e96d01655d8af11d0091.JPG"]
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
     * Kept as the raw string; this sample shows a date without a time, while Release's sample
     * carries a time, so code that parses these fields should accept both forms.
     */
    private String releaseDate;
    private String releaseOutDate;
    private String releaseOutUser;
    private String releaseCheckDate;
    private String releaseCheckUser;
    /**
     * An opaque code string; no method here validates or translates it.
     */
    private String status;
    private String releaseType;
    private String releaseReason;
    private String physicalInv;
    private String roomId;
    /**
     * The sample holds a single id here, while Release's sample holds a slash-separated path, so
     * the same key can arrive in either form.
     */
    private String bdId;
    private String unitId;
    private String xqId;
    private String operationType;
    /**
     * Free text in this sample, while Release's sample holds a digit, so code reading it should
     * not assume a number.
     */
    private String processResult;
    private String processInfo;
    private TransMapBean transMap;
    private String remark;
    /**
     * Parsed from a JSON array into entries in array order; Release declares its own list with
     * this same element type.
     */
    private List<InfReleasePassLogEntityListBean> infReleasePassLogEntityList;
    /**
     * The sample entries are file names with an extension but no path, and the list is null if the
     * key is missing.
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
     * Returns the stored list reference, so sorting or editing it changes this object's log.
     */
    public List<InfReleasePassLogEntityListBean> getInfReleasePassLogEntityList() {
        return infReleasePassLogEntityList;
    }

    public void setInfReleasePassLogEntityList(List<InfReleasePassLogEntityListBean> infReleasePassLogEntityList) {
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
     * A separate type from Release.TransMapBean with identical fields; converting between them
     * means copying each field.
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

    /**
     * One entry of the operation log: who acted, when, what text, an image list and a remark. In
     * the sample, lastData and operationImgUrlList arrive as JSON null, which Gson leaves as null
     * fields, so readers must check both before use.
     */
    public static class InfReleasePassLogEntityListBean {
        /**
         * lastData : null
         * operationDate : 2017-03-17 13:18:21
         * operationImgUrlList : null
         * operationContent : 发布测试
         */

        private String lastData;
        /**
         * Absent from the sample, so expect null when the server omits it.
         */
        private String operationUser;
        /**
         * Raw string; the sample gives date and time together.
         */
        private String operationDate;
        private String remark;
        /**
         * A list, not a single string; null when the JSON value is null or missing, and never
         * replaced by an empty list.
         */
        private List<String> operationImgUrlList;
        private String operationContent;

        public String getOperationUser() {
            return operationUser;
        }

        public void setOperationUser(String operationUser) {
            this.operationUser = operationUser;
        }

        public String getOperationContent() {
            return operationContent;
        }

        public void setOperationContent(String operationContent) {
            this.operationContent = operationContent;
        }

        public List<String> getOperationImgUrlList() {
            return operationImgUrlList;
        }

        public void setOperationImgUrlList(List<String> operationImgUrlList) {
            this.operationImgUrlList = operationImgUrlList;
        }

        public String getOperationDate() {
            return operationDate;
        }

        public void setOperationDate(String operationDate) {
            this.operationDate = operationDate;
        }

        public String getLastData() {
            return lastData;
        }

        public void setLastData(String lastData) {
            this.lastData = lastData;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
