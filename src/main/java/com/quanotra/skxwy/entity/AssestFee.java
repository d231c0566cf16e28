/*
 * Pairs a fee name and amount with a selection flag and the item id, bill id and billing period it
 * belongs to. All values are strings held as given.
 */
package com.quanotra.skxwy.entity;

public class AssestFee {
    private String name;
    private String money;
    private String isChoose;
    private String itemId;
    private String dueId;
    private String dueYm;
    
    /**
     * Leaves every field null, to be filled by the setters.
     */
    public AssestFee() {
	}
    
    /**
     * Sets only name, money and isChoose; itemId, dueId and dueYm stay null until set.
     */
    public AssestFee(String name, String money, String isChoose) {
        this.name = name;
        this.money = money;
        this.isChoose = isChoose;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getDueId() {
		return dueId;
	}

	public void setDueId(String dueId) {
		this.dueId = dueId;
	}

	public String getDueYm() {
		return dueYm;
	}

	public void setDueYm(String dueYm) {
		this.dueYm = dueYm;
	}

}
