/*
 * Holds one meter's reading data as a LitePal model: extending DataSupport lets each instance be
 * stored as a table row with one column per field, and Serializable lets the same object pass
 * through Java serialization. Readings, dates and the multiple are all strings, so numeric work
 * must parse them first. The id and xqMeterItem_id fields are the only ints, and every accessor
 * only reads or writes its field with no checks.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class RoomMeter extends DataSupport implements Serializable {

    /**
     * LitePal treats a field named id as the table's generated primary key, so it stays 0 on a new
     * object until LitePal stores the row.
     */
    private int id;
    private String appNumber;
    private String meterCode;
    private String meterKind;
    /**
     * Current reading held as text; comparing two readings as strings orders them character by
     * character, not by value, so parse before comparing.
     */
    private String curNumber;
    private String readingDate;
    private String gone;
    private String busiStatusName;
    /**
     * Kept as text like the readings; any arithmetic with it needs parsing first.
     */
    private String meterCountMultiple;
    private String meterId;
    private String roomCode;
    private String meterInstallPosition;
    /**
     * Named in the owner-name plus _id form that LitePal uses for foreign-key columns; here it is
     * a plain int that stays 0 until set.
     */
    private int xqMeterItem_id;
    /**
     * The appEnd values are separate strings; no method in this class derives one from another or
     * checks them against curNumber.
     */
    private String appEndNumber;
    private String appEndJfNumber;
    private String appEndFNumber;
    private String appEndGNumber;
    private String appEndPNumber;
    private String construction;

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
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

    public String getBusiStatusName() {
        return busiStatusName;
    }

    public void setBusiStatusName(String busiStatusName) {
        this.busiStatusName = busiStatusName;
    }

    public String getMeterCountMultiple() {
        return meterCountMultiple;
    }

    public void setMeterCountMultiple(String meterCountMultiple) {
        this.meterCountMultiple = meterCountMultiple;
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

    public String getMeterCode() {
        return meterCode;
    }

    public void setMeterCode(String meterCode) {
        this.meterCode = meterCode;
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

    public String getMeterInstallPosition() {
        return meterInstallPosition;
    }

    public void setMeterInstallPosition(String meterInstallPosition) {
        this.meterInstallPosition = meterInstallPosition;
    }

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
}
