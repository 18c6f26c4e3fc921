/*
 * Base class for list filters. doBuildString turns a record's text into one searchable string with
 * its pinyin forms appended, and isFound runs a case-insensitive substring test on it, so "zs" or
 * "zhang" finds 张三. The pinyin format is fixed once: lowercase, no tone marks, and ü written as v.
 */
package com.ralbera.middleware.ui;

import android.util.Log;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 功能描述：快速查找基类，关键字不区分大小写，中文还可用全拼或拼音首字母查找
 */
public abstract class BaseSearch
{
	private HanyuPinyinOutputFormat mPinyinFormat = null;

	public BaseSearch()
	{
		mPinyinFormat = new HanyuPinyinOutputFormat();
		mPinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mPinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mPinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * True when keyStr occurs in searchKey, ignoring case. A null on either side gives false.
	 */
	protected boolean isFound(String searchKey, String keyStr)
	{
		if(null == searchKey || null == keyStr)
		{
			return false;
		}
		return searchKey.toLowerCase().contains(keyStr.toLowerCase());
	}

	/**
	 * Returns the text followed by a space. Text with Chinese characters also gets its full
	 * pinyin and its pinyin initials, each followed by a space: "张三" gives "张三 zhangsan zs ".
	 */
	protected String doBuildString(String src)
	{
		if(null == src)
		{
			return null;
		}
		StringBuilder full = new StringBuilder();
		StringBuilder first = new StringBuilder();
		boolean hasChinese = false;
		for(char c : src.toCharArray())
		{
			String[] pinyins = null;
			try
			{
				// A character that is not Chinese gives null, and a format error is logged and
				// leaves null; both fall through to the plain-character branch.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mPinyinFormat);
			}
			catch(Exception e)
			{
				Log.e("com.ralbera.middleware", "BaseSearch.java,doBuildString(),exception occur:" + e.getLocalizedMessage());
			}
			// A character with several readings uses only the first one.
			if(null != pinyins && pinyins.length > 0 && pinyins[0].length() > 0)
			{
				hasChinese = true;
				full.append(pinyins[0]);
				first.append(pinyins[0].charAt(0));
			}
			else if(!Character.isWhitespace(c))
			{
				// Other characters keep their case, and whitespace is dropped from both forms: "Li
				// 李" gives "Li 李 Lili Lil ".
				full.append(c);
				first.append(c);
			}
		}
		// The original text always comes first, so a plain substring of it still matches.
		StringBuilder result = new StringBuilder(src).append(" ");
		if(hasChinese)
		{
			result.append(full).append(" ").append(first).append(" ");
		}
		return result.toString();
	}
}
