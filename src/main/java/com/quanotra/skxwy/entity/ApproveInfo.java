/*
 * Carries the full data of one approval instance: section titles, the current user's role flags,
 * the initiator, attachments, images, the list of Approve stages, workflow and task status, a form
 * field list and signing details in BusiInfoMap. All members are plain getters and setters with no
 * checks, so any field may be null.
 */
package com.quanotra.skxwy.entity;

import java.util.ArrayList;
import java.util.List;

public class ApproveInfo {
	private String tableTitle;//"流程概况"
	private String treeTitle;//"审批记录"
	/**
	 * Per the existing note, its text changes depending on whether the user is the initiator or an
	 * approver.
	 */
	private String linkTitle;//当我为发起人时：“催办记录”，当我为审批人时：“转办记录”
	/**
	 * These flags are Boolean wrappers and may be null; unboxing a null one in a condition throws
	 * NullPointerException.
	 */
	private Boolean isMyInitiate;
	private Boolean isMyProces;
	private InitiateInfo initiateInfo;
	private List<Attach> listOfAttach;
	/**
	 * The field and its accessors share the spelling listOfAppove, so renaming one means renaming
	 * all three.
	 */
	private List<Approve> listOfAppove;
	/**
	 * Image references as strings, kept apart from the Attach objects in listOfAttach.
	 */
	private ArrayList<String> listOfImage;
	private String link;
	private Boolean showStatus;
	private String instId;
	private Boolean isReject;//	isReject是否退回功能
	private String bizCode;//业务类型
	/**
	 * Workflow status and task status are separate raw strings; nothing here checks or links them.
	 */
	private String wfStatus;
	private String taskStatus;
	private BusiInfoMap busiInfoMap;
	/**
	 * A list of FieldInfosItem entries, stored and returned as given.
	 */
	private List<FieldInfosItem> fieldInfos;

	/**
	 * Non-static inner class, so in plain Java code each instance can only be created through an
	 * enclosing ApproveInfo.
	 */
	public class BusiInfoMap {
		/**
		 * Both signing values are stored as raw strings; nothing here parses the coordinate.
		 */
		private String signFlag;
		private String signCoordinate;

		public String getSignFlag() {
			return signFlag;
		}

		public void setSignFlag(String signFlag) {
			this.signFlag = signFlag;
		}

		public String getSignCoordinate() {
			return signCoordinate;
		}

		public void setSignCoordinate(String signCoordinate) {
			this.signCoordinate = signCoordinate;
		}
	}
	
	public String getTableTitle() {
		return tableTitle;
	}
	public void setTableTitle(String tableTitle) {
		this.tableTitle = tableTitle;
	}
	public String getTreeTitle() {
		return treeTitle;
	}
	public void setTreeTitle(String treeTitle) {
		this.treeTitle = treeTitle;
	}
	public String getLinkTitle() {
		return linkTitle;
	}
	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}
	/**
	 * Returns the wrapper, so callers must check for null before relying on the flag.
	 */
	public Boolean getIsMyInitiate() {
		return isMyInitiate;
	}
	public void setIsMyInitiate(Boolean isMyInitiate) {
		this.isMyInitiate = isMyInitiate;
	}
	public Boolean getIsMyProces() {
		return isMyProces;
	}
	public void setIsMyProces(Boolean isMyProces) {
		this.isMyProces = isMyProces;
	}
	public InitiateInfo getInitiateInfo() {
		return initiateInfo;
	}
	public void setInitiateInfo(InitiateInfo initiateInfo) {
		this.initiateInfo = initiateInfo;
	}
	public List<Attach> getListOfAttach() {
		return listOfAttach;
	}
	public void setListOfAttach(List<Attach> listOfAttach) {
		this.listOfAttach = listOfAttach;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public Boolean getShowStatus() {
		return showStatus;
	}
	public void setShowStatus(Boolean showStatus) {
		this.showStatus = showStatus;
	}
	/**
	 * Returns the stored list itself, so changes made by a caller show up in this object.
	 */
	public List<Approve> getListOfAppove() {
		return listOfAppove;
	}
	public void setListOfAppove(List<Approve> listOfAppove) {
		this.listOfAppove = listOfAppove;
	}
	public ArrayList<String> getListOfImage() {
		return listOfImage;
	}
	public void setListOfImage(ArrayList<String> listOfImage) {
		this.listOfImage = listOfImage;
	}
	public String getInstId() {
		return instId;
	}
	public void setInstId(String instId) {
		this.instId = instId;
	}
	public Boolean getIsReject() {
		return isReject;
	}
	public void setIsReject(Boolean isReject) {
		this.isReject = isReject;
	}
	public String getBizCode() {
		return bizCode;
	}
	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}
	public String getWfStatus() {
		return wfStatus;
	}
	public void setWfStatus(String wfStatus) {
		this.wfStatus = wfStatus;
	}

	public BusiInfoMap getBusiInfoMap() {
		return busiInfoMap;
	}

	public void setBusiInfoMap(BusiInfoMap busiInfoMap) {
		this.busiInfoMap = busiInfoMap;
	}

	public List<FieldInfosItem> getFieldInfos() {
		return fieldInfos;
	}

	public void setFieldInfos(List<FieldInfosItem> fieldInfos) {
		this.fieldInfos = fieldInfos;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}
}
