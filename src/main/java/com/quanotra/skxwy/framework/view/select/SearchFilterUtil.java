/*
 * getInstance lazily creates a shared instance under a lock, and it turns names into group letters
 * and lowercase initials for the letter-index list. Each character goes through firstLetter: ASCII
 * letters become lowercase, other ASCII gives 0, and any other character is encoded as GBK and, if
 * that gives two bytes, looked up in the boundary table. getSortLetter uppercases the result for
 * the first trimmed character. parseName joins the results for all characters and keeps digits.
 * initSortDatas replaces its own stored list with the given elements.
 */
package com.quanotra.skxwy.framework.view.select;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 字母索引列表的辅助：由名称推出分组字母和拼音首字母串，并按名称或首字母串搜索。
 * 汉字的拼音首字母用 GB2312 一级汉字（按拼音排列）的分界表求出：一级汉字以外的字（生僻字、繁体字）
 * 得不到首字母，按 "#" 处理。
 */
public class SearchFilterUtil {

	private static SearchFilterUtil sInstance;

	/** GB2312 编码中每个首字母第一个汉字的编码（啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝），最后一项是一级汉字的结尾 */
	private static final int[] GB_BOUNDARY = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/** 与上表对应的首字母（拼音没有以 i、u、v 开头的） */
	private static final char[] GB_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** initSortDatas 给的列表（按显示顺序） */
	private final List<SortLetter> mDatas = new ArrayList<SortLetter>();

	public static synchronized SearchFilterUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SearchFilterUtil();
		}
		return sInstance;
	}

	/**
	 * 一个字的首字母（小写）：英文字母原样转小写，GB2312 一级汉字取拼音首字母，其他返回 0。
	 */
	public static char firstLetter(char c) {
		if (c >= 'a' && c <= 'z') {
			return c;
		}
		if (c >= 'A' && c <= 'Z') {
			return Character.toLowerCase(c);
		}
		if (c < 0x80) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		// The two GBK bytes are masked to 0-255 and joined high byte first into one code that can
		// be compared with the table.
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		if (code < GB_BOUNDARY[0] || code >= GB_BOUNDARY[GB_BOUNDARY.length - 1]) {
			return 0;
		}
		// Scanning from the last letter down, the first boundary the code reaches gives its
		// letter: a code at GB_BOUNDARY[2] or above but below GB_BOUNDARY[3] yields 'c'.
		for (int i = GB_LETTER.length - 1; i >= 0; i--) {
			if (code >= GB_BOUNDARY[i]) {
				return GB_LETTER[i];
			}
		}
		return 0;
	}

	/**
	 * 名称的分组字母：第一个字的首字母大写，得不到时为 "#"。
	 */
	public String getSortLetter(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		char letter = firstLetter(name.trim().charAt(0));
		return letter == 0 ? "#" : String.valueOf(Character.toUpperCase(letter));
	}

	/**
	 * 搜索用的字母串（小写）：给出的首字母串 fLetter（可为空）加上由名称逐字推出的首字母。
	 * 例如 "阳光小区" 得到 "ygxq"。
	 */
	public String parseName(String name, String fLetter) {
		StringBuilder sb = new StringBuilder();
		if (fLetter != null && fLetter.trim().length() > 0) {
			// A given initials string comes first, followed by a space, so a search can match
			// either part; the final trim drops that space when no derived letter follows.
			sb.append(fLetter.trim().toLowerCase(Locale.getDefault())).append(' ');
		}
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char letter = firstLetter(name.charAt(i));
				if (letter != 0) {
					sb.append(letter);
				} else if (Character.isDigit(name.charAt(i))) {
					sb.append(name.charAt(i));
				}
			}
		}
		return sb.toString().trim();
	}

	/** 设置要搜索的列表 */
	public void initSortDatas(List<SortLetter> datas) {
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
	}
}
