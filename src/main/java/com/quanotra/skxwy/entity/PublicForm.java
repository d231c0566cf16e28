/*
 * Holds one meter-reading row for display: the reading result, the previous time and the room
 * address, all as plain text.
 */
package com.quanotra.skxwy.entity;

public class PublicForm {
    /**
     * 抄表结果
     */
    private String copyResult;
    /**
     * 上次时间
     */
    private String beforeTime;
    /**
     * 房间名称，地址
     */
    private String address;

    /**
     * All three parameters are Strings, so passing them in the wrong order still compiles; the
     * order is result, then previous time, then address.
     */
    public PublicForm(String copyResult, String beforeTime, String address) {
        this.copyResult = copyResult;
        this.beforeTime = beforeTime;
        this.address = address;
    }

    public String getCopyResult() {
        return copyResult;
    }

    public void setCopyResult(String copyResult) {
        this.copyResult = copyResult;
    }

    public String getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(String beforeTime) {
        this.beforeTime = beforeTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
