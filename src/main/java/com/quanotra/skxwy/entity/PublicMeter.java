/*
 * Describes one public meter and its readings, persisted through LitePal because it extends
 * DataSupport. Identity, position, multiplier, kind, the current reading and the app reading
 * values are all kept as text. Nothing here parses, multiplies or checks them, so any arithmetic
 * happens in the caller. It is Serializable, so Java serialization writes the fields declared
 * here, while state held by the superclass is included only if that class is itself Serializable.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 公共设备表（电表、水表、燃气表）
 */
public class PublicMeter extends DataSupport implements Serializable {

    //设备ID
    private String meterId;
    //设备编码
    private String meterCode;
    //设备安装位置
    private String meterInstallPosition;
    //设备关联区号
    private String meterRecordArea;
    //设备倍率
    private String meterMultiply;
    //设备类型
    private String meterKind;
    //当前读数
    private String curNumber;
    //抄表时间
    private String readingDate;

    private String construction;
    private String gone;

    //割度数
    private String appNumber;
    //合总数
    private String appEndNumber;
    //合尖数
    private String appEndJfNumber;
    //合峰数
    private String appEndFNumber;
    //合谷数
    private String appEndGNumber;
    //合平数
    private String appEndPNumber;

    /**
     * LitePal treats a field named id as the table key and sets it when the meter is saved; on a
     * new object it reads 0.
     */
    private int id;

    /**
     * A plain int column; it reads 0 until set, and nothing here checks that the value refers to
     * an existing record.
     */
    private int xqMeterItem_id;


    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
    }

    public String getMeterInstallPosition() {
        return meterInstallPosition;
    }

    public void setMeterInstallPosition(String meterInstallPosition) {
        this.meterInstallPosition = meterInstallPosition;
    }

    public String getMeterRecordArea() {
        return meterRecordArea;
    }

    public void setMeterRecordArea(String meterRecordArea) {
        this.meterRecordArea = meterRecordArea;
    }

    /**
     * Held as text, so numeric use needs parsing; null or non-numeric text makes that parsing
     * fail, and nothing here guards against either.
     */
    public String getMeterMultiply() {
        return meterMultiply;
    }

    public void setMeterMultiply(String meterMultiply) {
        this.meterMultiply = meterMultiply;
    }

    public String getMeterKind() {
        return meterKind;
    }

    public void setMeterKind(String meterKind) {
        this.meterKind = meterKind;
    }

    public String getCurNumber() {
        return curNumber;
    }

    public void setCurNumber(String curNumber) {
        this.curNumber = curNumber;
    }

    public String getReadingDate() {
        return readingDate;
    }

    public void setReadingDate(String readingDate) {
        this.readingDate = readingDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    /**
     * The five app end values are separate strings with no link enforced between them; whether the
     * total agrees with the other four depends only on what callers set.
     */
    public String getAppEndNumber() {
        return appEndNumber;
    }

    public void setAppEndNumber(String appEndNumber) {
        this.appEndNumber = appEndNumber;
    }

    public String getAppEndJfNumber() {
        return appEndJfNumber;
    }

    public void setAppEndJfNumber(String appEndJfNumber) {
        this.appEndJfNumber = appEndJfNumber;
    }

    public String getAppEndFNumber() {
        return appEndFNumber;
    }

    public void setAppEndFNumber(String appEndFNumber) {
        this.appEndFNumber = appEndFNumber;
    }

    public String getAppEndGNumber() {
        return appEndGNumber;
    }

    public void setAppEndGNumber(String appEndGNumber) {
        this.appEndGNumber = appEndGNumber;
    }

    public String getAppEndPNumber() {
        return appEndPNumber;
    }

    public void setAppEndPNumber(String appEndPNumber) {
        this.appEndPNumber = appEndPNumber;
    }

    public String getConstruction() {
        return construction;
    }

    public void setConstruction(String construction) {
        this.construction = construction;
    }

    public String getGone() {
        return gone;
    }

    public void setGone(String gone) {
        this.gone = gone;
    }

    public int getXqMeterItem_id() {
        return xqMeterItem_id;
    }

    public void setXqMeterItem_id(int xqMeterItem_id) {
        this.xqMeterItem_id = xqMeterItem_id;
    }
}
