/*
 * Carries one unchecked quality-check row for list display: the check number, item name,
 * responsible person and rectification time, all as Strings with plain accessors and no parsing or
 * checks. It is Serializable, and every field is a String, so all of its fields are serializable
 * too.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 质量检查  未检查 bean 用于列表数据展示
 */


public class QualityUnCheck implements Serializable {
	//质量检查单号
	private String   checkNo;
	//检查项名称
	private String   itemName;
	//责任人
	private String   personUser;
	//整改时间
	private String   claimFinishTime;

	public String getCheckNo() {
		return checkNo;
	}

	public void setCheckNo(String checkNo) {
		this.checkNo = checkNo;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPersonUser() {
		return personUser;
	}

	public void setPersonUser(String personUser) {
		this.personUser = personUser;
	}

	public String getClaimFinishTime() {
		return claimFinishTime;
	}

	public void setClaimFinishTime(String claimFinishTime) {
		this.claimFinishTime = claimFinishTime;
	}

}
