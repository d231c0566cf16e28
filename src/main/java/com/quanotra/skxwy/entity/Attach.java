/*
 * Holds one attachment as a URL, a name and a remark, all strings with plain accessors.
 */
package com.quanotra.skxwy.entity;

public class Attach {
	private String fjUrl;
	private String fjName;
	private String remark;//备注信息
	
	public String getFjName() {
		return fjName;
	}
	public void setFjName(String fjName) {
		this.fjName = fjName;
	}
	public String getFjUrl() {
		return fjUrl;
	}
	public void setFjUrl(String fjUrl) {
		this.fjUrl = fjUrl;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
