/*
 * Holds one approval stage record: who acted, when, the comment, the stage name and result, its
 * node status, and both general and image attachments. Only plain getters and setters are present,
 * with no checks or conversions.
 */
package com.quanotra.skxwy.entity;

import java.util.ArrayList;
import java.util.List;

public class Approve {
	private String approveDate;
	private String approveUserName;
	private String approveComment;
	private String approveStage;//审批环节名称
	private String approveResult;//该环节执行结果
	/**
	 * Attachments as Attach objects with URL, name and remark; imageAttachs below holds image
	 * references as plain strings.
	 */
	private List<Attach> attachs;
	private ArrayList<String> imageAttachs;
	/**
	 * Kept as a raw string; nothing here limits its values.
	 */
	private String nodeStatus;
	/**
	 * Starts as "0", and getRemainGone returns that until the setter replaces it.
	 */
	private String remainGone="0";//0：剩余的多
	
	
	public String getApproveDate() {
		return approveDate;
	}
	public void setApproveDate(String approveDate) {
		this.approveDate = approveDate;
	}
	public String getApproveUserName() {
		return approveUserName;
	}
	public void setApproveUserName(String approveUserName) {
		this.approveUserName = approveUserName;
	}
	public String getApproveComment() {
		return approveComment;
	}
	public void setApproveComment(String approveComment) {
		this.approveComment = approveComment;
	}
	public String getApproveStage() {
		return approveStage;
	}
	public void setApproveStage(String approveStage) {
		this.approveStage = approveStage;
	}
	public String getApproveResult() {
		return approveResult;
	}
	public void setApproveResult(String approveResult) {
		this.approveResult = approveResult;
	}
	public List<Attach> getAttachs() {
		return attachs;
	}
	public void setAttachs(List<Attach> attachs) {
		this.attachs = attachs;
	}
	public ArrayList<String> getImageAttachs() {
		return imageAttachs;
	}
	public void setImageAttachs(ArrayList<String> imageAttachs) {
		this.imageAttachs = imageAttachs;
	}
	public String getNodeStatus() {
		return nodeStatus;
	}
	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
	public String getRemainGone() {
		return remainGone;
	}
	public void setRemainGone(String remainGone) {
		this.remainGone = remainGone;
	}
	
}
