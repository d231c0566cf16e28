package com.quanotra.skxwy.framework.popupselect;

/**
 * One choice of PopupSelectWindow: the id handed back to the caller and the name shown.
 */
public class SelectorInfo {

	private String id;
	private String name;

	public SelectorInfo() {
	}

	public SelectorInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
