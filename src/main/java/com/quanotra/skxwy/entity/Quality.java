/*
 * Carries one quality-check row for list display: the checked item, who checked it and when,
 * scores, rectification details, the review period ids and dates, and problem counts. Every field
 * is a String, set and read through plain accessors with no parsing or validation. Numeric values
 * such as scores and counts, and coded values such as zgStatus, therefore stay text. toString is
 * the only method with logic, joining all fields into one readable line. The class is
 * Serializable, and every field is a String, so all of its fields are serializable as well.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 质量检查bean 用于列表数据展示
 */

public class Quality implements Serializable {
	//质量记录明细ID
	private String   detailId;
	//质检项目名称
	private String   itemName;
	//检查名称
	private String   checkName;
	//业务归属
	private String   busiBelong;
	//检查人
	private String   checkPeople;
	//检查时间
	private String   checkDate;
	//初始分
	private String   initScore;
	//扣分明细
	private String   itemInfo;
	//检查结果 得分
	private String   score;
	//检查项ID
	private String   itemId;
	//是否是整改编辑标记
	private String   ifOverall;
	//备注
	private String   remark;
	//责任人
	private String   responsPerson;
	//检验地点
	private String   testSite;
	//整改人
	private String   personUser;
	//整改完成时间
	private String   claimFinishTime;
	//规范化整改
	private String   rectifyReform;
	//扣分（初始化分-检查分）
	private String   lostScore;
	//整改状态10：待整改，30：已整改，40：超时未整改
	private String   zgStatus;
	//本期小区审核ID
	private String   checkId;
	//本期小区周期检查ID
	private String   checkXqId;
	//本期小区生效时期
	private String   effDate;
	//本期小区失效时期
	private String   expDate;
	//检查编号
	private String   checkNo;
	//状态
	private String   status;
	//小区ID
	private String   xqId;
	//小区名称
	private String   xqName;
	//问题数
	private String   wtNum;
	//未整改问题数
	private String   unZgNum;

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getBusiBelong() {
		return busiBelong;

	}

	public void setBusiBelong(String busiBelong) {
		this.busiBelong = busiBelong;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

	public String getInitScore() {
		return initScore;
	}

	public void setInitScore(String initScore) {
		this.initScore = initScore;
	}

	public String getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(String itemInfo) {
		this.itemInfo = itemInfo;
	}

	public String getIfOverall() {
		return ifOverall;
	}

	public void setIfOverall(String ifOverall) {
		this.ifOverall = ifOverall;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Score text is returned as given; to do arithmetic, parse it and guard against null and
	 * non-numeric text, which make parsing fail.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getResponsPerson() {
		return responsPerson;
	}

	public void setResponsPerson(String responsPerson) {
		this.responsPerson = responsPerson;
	}

	public String getTestSite() {
		return testSite;
	}

	public void setTestSite(String testSite) {
		this.testSite = testSite;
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

	public String getRectifyReform() {
		return rectifyReform;
	}

	public void setRectifyReform(String rectifyReform) {
		this.rectifyReform = rectifyReform;
	}

	/**
	 * Returned as stored and never computed here. With initScore "100" and score "92", the
	 * matching lostScore would be "8", but that agreement holds only if whoever supplies the data
	 * sets all three consistently.
	 */
	public String getLostScore() {
		return lostScore;
	}

	public void setLostScore(String lostScore) {
		this.lostScore = lostScore;
	}

	/**
	 * Stored as text, so compare with strings such as "10" rather than numbers; an unexpected code
	 * or null passes through unchanged.
	 */
	public String getZgStatus() {
		return zgStatus;
	}

	public void setZgStatus(String zgStatus) {
		this.zgStatus = zgStatus;
	}

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public String getCheckXqId() {
		return checkXqId;
	}

	public void setCheckXqId(String checkXqId) {
		this.checkXqId = checkXqId;
	}

	/**
	 * Period start and end dates are free text; nothing here checks their format or that effDate
	 * comes before expDate.
	 */
	public String getEffDate() {
		return effDate;
	}

	public void setEffDate(String effDate) {
		this.effDate = effDate;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCheckNo() {
		return checkNo;
	}

	public void setCheckNo(String checkNo) {
		this.checkNo = checkNo;
	}

	public String getXqId() {
		return xqId;
	}

	public void setXqId(String xqId) {
		this.xqId = xqId;
	}

	public String getXqName() {
		return xqName;
	}

	public void setXqName(String xqName) {
		this.xqName = xqName;
	}

	/**
	 * Both counts are text and are never checked against each other. For example, wtNum "5" with
	 * unZgNum "2" yields three dealt-with problems only after the caller parses both. Nothing here
	 * ensures that unZgNum does not exceed wtNum.
	 */
	public String getWtNum() {
		return wtNum;
	}

	public void setWtNum(String wtNum) {
		this.wtNum = wtNum;
	}

	public String getUnZgNum() {
		return unZgNum;
	}

	public void setUnZgNum(String unZgNum) {
		this.unZgNum = unZgNum;
	}

	public String getCheckPeople() {
		return checkPeople;
	}

	public void setCheckPeople(String checkPeople) {
		this.checkPeople = checkPeople;
	}

	/**
	 * Builds one line in the form Quality{name='value', ...}, wrapping each value in single
	 * quotes. A field never set prints as 'null', so a row with only detailId "D7" set gives
	 * Quality{detailId='D7', itemName='null', ...}. Fields appear in getter order, with status
	 * after busiBelong and checkPeople at the end, not in declaration order, and a newly added
	 * field must be appended here by hand to show.
	 */
	@Override
	public String toString() {
		return "Quality{" +
				"detailId='" + detailId + '\'' +
				", itemName='" + itemName + '\'' +
				", checkName='" + checkName + '\'' +
				", busiBelong='" + busiBelong + '\'' +
				", status='" + status + '\'' +
				", checkDate='" + checkDate + '\'' +
				", initScore='" + initScore + '\'' +
				", itemInfo='" + itemInfo + '\'' +
				", score='" + score + '\'' +
				", itemId='" + itemId + '\'' +
				", ifOverall='" + ifOverall + '\'' +
				", remark='" + remark + '\'' +
				", responsPerson='" + responsPerson + '\'' +
				", testSite='" + testSite + '\'' +
				", personUser='" + personUser + '\'' +
				", claimFinishTime='" + claimFinishTime + '\'' +
				", rectifyReform='" + rectifyReform + '\'' +
				", lostScore='" + lostScore + '\'' +
				", zgStatus='" + zgStatus + '\'' +
				", checkId='" + checkId + '\'' +
				", checkXqId='" + checkXqId + '\'' +
				", effDate='" + effDate + '\'' +
				", expDate='" + expDate + '\'' +
				", checkNo='" + checkNo + '\'' +
				", xqId='" + xqId + '\'' +
				", xqName='" + xqName + '\'' +
				", wtNum='" + wtNum + '\'' +
				", unZgNum='" + unZgNum + '\'' +
				", checkPeople='" + checkPeople + '\'' +
				'}';
	}
}
