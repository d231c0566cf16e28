/*
 * Holds one entry of the letter-index list; its group letter is derived lazily from the name
 * through the shared SearchFilterUtil and cached in the field on first read.
 */
package com.quanotra.skxwy.framework.view.select;

/**
 * 字母索引列表的一项：显示的名称、业务编码、分组字母（A-Z 或 #）和搜索用的拼音首字母串。
 */
public class SortLetter {

	private String name;
	private String code;
	private String sortLetter;
	/** 搜索用的字母串（小写），由 SearchFilterUtil.parseName 生成 */
	public String sortToken;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 分组字母。没有设置时由名称的第一个字推出：英文字母取大写，汉字取拼音首字母，其余为 "#"。
	 */
	public String getSortLetter() {
		// A null or empty letter counts as unset, so after setSortLetter("") the next read derives
		// the letter again.
		if (sortLetter == null || sortLetter.length() == 0) {
			sortLetter = SearchFilterUtil.getInstance().getSortLetter(name);
		}
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
