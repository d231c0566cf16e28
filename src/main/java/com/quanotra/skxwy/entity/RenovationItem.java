/*
 * Holds one row of a renovation list as seven string fields with plain accessors. Dates and the
 * count are kept as the strings sent, and the sample shows text that is not a date in
 * acceptAskDate and stopDate, so code that parses those fields must handle non-date text.
 */
package com.quanotra.skxwy.entity;

public class RenovationItem {


    /**
     * zxId : ff8080815ae59d77015b09db21110013
     * zxDate : 2017-02-17
     * zxStatus : 装修申请发布中
     * acceptAskDate : 无记录
     * stopDate : 无记录
     * totalCount : 0
     */

    private String zxId;
    private String roomName;
    private String zxDate;
    private String zxStatus;
    private String acceptAskDate;
    private String stopDate;
    /**
     * A count stored as text, as in the sample; it must be parsed before any arithmetic or numeric
     * ordering.
     */
    private String totalCount;

    public String getZxId() {
        return zxId;
    }

    public void setZxId(String zxId) {
        this.zxId = zxId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getZxDate() {
        return zxDate;
    }

    public void setZxDate(String zxDate) {
        this.zxDate = zxDate;
    }

    public String getZxStatus() {
        return zxStatus;
    }

    public void setZxStatus(String zxStatus) {
        this.zxStatus = zxStatus;
    }

    public String getAcceptAskDate() {
        return acceptAskDate;
    }

    public void setAcceptAskDate(String acceptAskDate) {
        this.acceptAskDate = acceptAskDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
