/*
 * Orders SortLetter items by the rank of their group letter's first character, and falls back to
 * plain string order only for letters in the shared other-characters rank.
 */
package com.quanotra.skxwy.framework.view.select;

import java.util.Comparator;

/**
 * 按分组字母排序：A 到 Z 在前，其他字符（数字、符号）在后，"#" 排最后。
 * 同一字母的项相等，Collections.sort 是稳定排序，所以组内保持原来的顺序。
 */
public class LetterComparator implements Comparator<SortLetter> {

	@Override
	public int compare(SortLetter o1, SortLetter o2) {
		String l1 = o1.getSortLetter();
		String l2 = o2.getSortLetter();
		int r1 = rank(l1);
		int r2 = rank(l2);
		if (r1 != r2) {
			return r1 < r2 ? -1 : 1;
		}
		// Only rank 26 holds many distinct first characters, e.g. "1" and "5", so compareTo orders
		// those; two A-Z letters with equal rank are the same letter.
		if (r1 == RANK_OTHER) {
			return l1.compareTo(l2);
		}
		return 0;
	}

	private static final int RANK_OTHER = 26;
	private static final int RANK_SHARP = 27;

	/** A-Z 为 0-25，其他字符为 26，"#" 为 27 */
	private static int rank(String letter) {
		char c = letter.charAt(0);
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		return c == '#' ? RANK_SHARP : RANK_OTHER;
	}
}
