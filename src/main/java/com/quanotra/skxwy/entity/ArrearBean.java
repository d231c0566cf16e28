package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * Describes one billing line of an arrears list: unit price and count, bill and fee item ids, the
 * fee name, billing period, received, unpaid and total amounts, a remark and a selection flag.
 * Every value is a string with no parsing here, and the class is Serializable so it can be passed
 * whole.
 */
public class ArrearBean implements Serializable {
	
	/**
	 * 单位单价
	 */
	private String unitPrice;
	
	/**
	 * 单位数
	 */
	private String unitNumber;
	
	/**
	 * 账单id
	 */
	private String dueId;
	
	/**
	 * 费项ID
	 */
    private String itemId;
    
    /**
     * 费项名称
     */
    private String dueName;

    /**
     * 账期
     */
    private String dueYm;
    
    /**
     * 实收
     */
    private String adjustAmount;
    
    /**
     * 未收
     */
    private String recAmount;
    
    /**
     * 备注
     */
    private String remark;
    
    /**
     * 总计
     */
    private String dueTotalAmount;

    /**
     * 是不是被选中的默认是选中
     */
    private String isChoose = "1";

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getDueId() {
		return dueId;
	}

	public void setDueId(String dueId) {
		this.dueId = dueId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getDueName() {
		return dueName;
	}

	public void setDueName(String dueName) {
		this.dueName = dueName;
	}

	public String getDueYm() {
		return dueYm;
	}

	public void setDueYm(String dueYm) {
		this.dueYm = dueYm;
	}

	public String getAdjustAmount() {
		return adjustAmount;
	}

	public void setAdjustAmount(String adjustAmount) {
		this.adjustAmount = adjustAmount;
	}

	public String getRecAmount() {
		return recAmount;
	}

	public void setRecAmount(String recAmount) {
		this.recAmount = recAmount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDueTotalAmount() {
		return dueTotalAmount;
	}

	public void setDueTotalAmount(String dueTotalAmount) {
		this.dueTotalAmount = dueTotalAmount;
	}

	public String getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(String isChoose) {
		this.isChoose = isChoose;
	}
    
}
