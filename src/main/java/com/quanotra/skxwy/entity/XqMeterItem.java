/*
 * Describes one community's meter-reading task: the list it belongs to, the community, the last
 * reading time, read and unread meter counts, the public and per-household meter lists, and an
 * upload-failure marker. As a LitePal DataSupport subclass, it can be saved to and read from the
 * local database with id as the row key, and it is Serializable so it can be passed as one object.
 * It has no logic beyond accessors and toString.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class XqMeterItem extends DataSupport implements Serializable{
    private int id;          //指定ID

    private String fileKind;        //任务类型(近7日、待抄、已抄)
    private String fileId;           //小区ID
    private String fileName;         //小区名称
    private String lastReadDate;     //最后一次抄表的时间
    /**
     * Both counts are text, and nothing here keeps them in step with the sizes of the meter lists.
     */
    private String meterReadNum;     //已抄表的表多少只
    private String meterUnReadNum;   //未抄的表有多少只
    /**
     * Both lists are stored and returned as given, and each is null until set.
     */
    private List<PublicMeter> publicMeter; //公摊水电表集合
    private List<RoomMeter> roomMeter;     //户表集合

    /**
     * Held as a String, so callers check its text; no method here sets it on its own.
     */
    private String upFail;//上传失败

    public String getFileKind() {
        return fileKind;
    }

    public void setFileKind(String fileKind) {
        this.fileKind = fileKind;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public String getMeterReadNum() {
        return meterReadNum;
    }

    public void setMeterReadNum(String meterReadNum) {
        this.meterReadNum = meterReadNum;
    }

    public String getMeterUnReadNum() {
        return meterUnReadNum;
    }

    public void setMeterUnReadNum(String meterUnReadNum) {
        this.meterUnReadNum = meterUnReadNum;
    }

    public List<PublicMeter> getPublicMeter() {
        return publicMeter;
    }

    public void setPublicMeter(List<PublicMeter> publicMeter) {
        this.publicMeter = publicMeter;
    }

    public List<RoomMeter> getRoomMeter() {
        return roomMeter;
    }

    public void setRoomMeter(List<RoomMeter> roomMeter) {
        this.roomMeter = roomMeter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpFail() {
        return upFail;
    }

    public void setUpFail(String upFail) {
        this.upFail = upFail;
    }

    /**
     * Prints both lists, so the output depends on how the lists and their elements print
     * themselves and grows with the number of meters.
     */
    @Override
    public String toString() {
        return "XqMeterItem [id=" + id + ", fileKind=" + fileKind + ", fileId=" + fileId + ", fileName=" + fileName
                + ", lastReadDate=" + lastReadDate + ", meterReadNum=" + meterReadNum + ", meterUnReadNum="
                + meterUnReadNum + ", publicMeter=" + publicMeter + ", roomMeter=" + roomMeter + ", upFail=" + upFail
                + "]";
    }
}
