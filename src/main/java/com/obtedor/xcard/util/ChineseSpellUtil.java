/*
 * Turns Chinese text into upper-case pinyin initials with pinyin4j and sorts cards by those
 * initials. sortList compares cards by the initials of their names, so names in Chinese and Latin
 * letters sort together in one A to Z order.
 */
package com.obtedor.xcard.util;

import com.obtedor.xcard.database.model.CardModel;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Upper-case pinyin initials, the letters MyQuickSearchView shows.
 */
public class ChineseSpellUtil {

	/**
	 * Each Chinese character becomes the initial of its first reading; other characters are kept,
	 * letters in upper case. For example "张三abc" gives "ZSABC". Null gives null.
	 */
	public static String converterToFirstSpell(String chines) {
		if (null == chines) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuffer spell = new StringBuffer();
		for (char c : chines.toCharArray()) {
			String[] readings = null;
			// Only chars above 128 go to pinyin4j. ASCII is kept as it is, apart from
			// upper-casing.
			if (c > 128) {
				try {
					// Characters with no reading, such as punctuation, return null and are kept
					// unchanged.
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (null != readings && readings.length > 0 && readings[0].length() > 0) {
				// For characters with several readings, the first reading decides the letter.
				spell.append(readings[0].charAt(0));
			} else {
				spell.append(Character.toUpperCase(c));
			}
		}
		return spell.toString();
	}

	/**
	 * Sorts the list in place by the spelling of each name and returns it.
	 */
	public static List<CardModel> sortList(List<CardModel> list) {
		if (null == list) {
			return null;
		}
		Collections.sort(list, new Comparator<CardModel>() {
			@Override
			public int compare(CardModel lhs, CardModel rhs) {
				// Example: "李四" gives "LS" and "张三" gives "ZS", so 李四 sorts first. The initials
				// are recomputed on every comparison.
				return getSpell(lhs).compareTo(getSpell(rhs));
			}
		});
		return list;
	}

	private static String getSpell(CardModel card) {
		String spell = (null == card) ? null : converterToFirstSpell(card.mName);
		// A null card or name sorts as "", ahead of every named card.
		return (null == spell) ? "" : spell;
	}
}
