/*
 * Describes one BuQian record: its id, staff id, date, type and status, each with a separate name
 * string, time, begin and end dates, punch-in and punch-out times, task and entity ids, a remark
 * and picture URLs. Every field is stored as given with plain getters and setters, so any of them
 * may be null.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class BuQian {
    private String bqId;

    private String staffId;

    private String bqDate;

    /**
     * Type and status each appear twice, as bqType and bqTypeName and as bqStatus and
     * bqStatusName; nothing here keeps the two of a pair in step.
     */
    private String bqType;

    private String bqTypeName;

    private String bqTime;

    private String bqStatus;

    private String bqStatusName;
    
    /**
     * Begin and end dates are strings, and nothing here checks that the end comes after the begin.
     */
    private String bqBeginDate;
    
    private String bqEndDate;
    /**
     * Punch times are kept apart from bqTime and are not parsed.
     */
    private String punchinTime;
    private String punchoutTime;
    
    /**
     * The task and entity ids are stored as given, with no link made to other types here.
     */
    private String taskId;
    
    private String bizEntityId;
    private String remark;
    /**
     * Null until set, and the getter returns the stored list itself, not a copy.
     */
    private List<String> picUrlList;

    public String getBqId() {
        return bqId;
    }

    public void setBqId(String bqId) {
        this.bqId = bqId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getBqDate() {
        return bqDate;
    }

    public void setBqDate(String bqDate) {
        this.bqDate = bqDate;
    }

    public String getBqType() {
        return bqType;
    }

    public void setBqType(String bqType) {
        this.bqType = bqType;
    }

    public String getBqTypeName() {
        return bqTypeName;
    }

    public void setBqTypeName(String bqTypeName) {
        this.bqTypeName = bqTypeName;
    }

    public String getBqTime() {
        return bqTime;
    }

    public void setBqTime(String bqTime) {
        this.bqTime = bqTime;
    }

    public String getBqStatus() {
        return bqStatus;
    }

    public void setBqStatus(String bqStatus) {
        this.bqStatus = bqStatus;
    }

    public String getBqStatusName() {
        return bqStatusName;
    }

    public void setBqStatusName(String bqStatusName) {
        this.bqStatusName = bqStatusName;
    }

	public String getBqBeginDate() {
		return bqBeginDate;
	}

	public void setBqBeginDate(String bqBeginDate) {
		this.bqBeginDate = bqBeginDate;
	}

	public String getBqEndDate() {
		return bqEndDate;
	}

	public void setBqEndDate(String bqEndDate) {
		this.bqEndDate = bqEndDate;
	}

	public String getPunchinTime() {
		return punchinTime;
	}

	public void setPunchinTime(String punchinTime) {
		this.punchinTime = punchinTime;
	}

	public String getPunchoutTime() {
		return punchoutTime;
	}

	public void setPunchoutTime(String punchoutTime) {
		this.punchoutTime = punchoutTime;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getBizEntityId() {
		return bizEntityId;
	}

	public void setBizEntityId(String bizEntityId) {
		this.bizEntityId = bizEntityId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Callers should allow for null, since no empty list is set by default.
	 */
	public List<String> getPicUrlList() {
		return picUrlList;
	}

	public void setPicUrlList(List<String> picUrlList) {
		this.picUrlList = picUrlList;
	}
    
    
}
