/*
 * Turns the details entries of a template into TemplateAttrModel records, filling position, size,
 * font and color from a style string of semicolon-separated pairs. ParseTemplate calls
 * getTemplateAttrList with the template item itself. This parser declares a null root name,
 * details as the list key, and parsing from the root object. parseNode splits the style, takes
 * each value with parseStyleString, then reads id, item as the name, and templateId.
 */
package com.obtedor.xcard.http.parser;

import com.obtedor.xcard.database.model.TemplateAttrModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseTemplateAttr extends KhhHttpJsonParseBase {
	private static ParseTemplateAttr mInstance = null;

	@Override
	protected boolean isParseFromRootObject() {
		return true;
	}

	public static ParseTemplateAttr getInstance() {
		if (mInstance == null) {
			mInstance = new ParseTemplateAttr();
		}
		return mInstance;
	}

	protected ParseTemplateAttr() {
		super();
	}

	@Override
	protected String getRootString() {
		return null;
	}

	@Override
	protected String getListNodeString() {
		return "details";
	}

	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> list = new ArrayList<T>();
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject item) {
		TemplateAttrModel templateAttr = null;
		if (item == null) {
			return (T) templateAttr;
		}

		templateAttr = new TemplateAttrModel();
		if (templateAttr == null) {
			return (T) templateAttr;
		}

		try {
			if (item.has("style")) {
				String strAttr = item.getString("style");
				if (strAttr != null && strAttr.length() > 0) {
					// For "top: 12.5;left: 30;width: 200" this yields mYPos 12, mXPos 30 and
					// mWidth 200. A value with a unit such as "12px" throws NumberFormatException,
					// which the JSONException catch does not handle.
					String[] allStylePairs = strAttr.split(";");
					for (String stylePair : allStylePairs) {
						// Trimming drops the space after each semicolon so the startsWith tests
						// match.
						stylePair = stylePair.trim();
						if (stylePair.startsWith("top")) {
							// The value is the piece after the first single space: "top:12" gives
							// null and "top:  12" gives an empty piece, and both leave the field
							// unchanged.
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								templateAttr.mYPos = (int) Double
										.parseDouble(tempString);
							}
						} else if (stylePair.startsWith("left")) {
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								templateAttr.mXPos = (int) Double
										.parseDouble(tempString);
							}
						} else if (stylePair.startsWith("width")) {
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								// Width, height and font-size must be whole numbers, while top and
								// left accept decimals truncated toward zero.
								templateAttr.mWidth = Integer
										.parseInt(tempString);
							}
						} else if (stylePair.startsWith("height")) {
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								templateAttr.mHeight = Integer
										.parseInt(tempString);
							}
						} else if (stylePair.startsWith("font-size")) {
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								templateAttr.mFontSize = Integer
										.parseInt(tempString);
							}
						} else if (stylePair.startsWith("color")) {
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								parseStyleString(tempString, "#");
								// The whole token is stored, so "#ff0000" keeps its leading #.
								templateAttr.mColor = tempString;
							}
						} else if (stylePair.startsWith("fontWeight")) {
							String tempString = parseStyleString(stylePair, " ");
							if (tempString != null && tempString.length() > 0) {
								// Only the key spelled fontWeight matches; "bold" in any case
								// gives 1001, anything else 1000.
								if (tempString.compareToIgnoreCase("bold") == 0) {
									templateAttr.mFontType = 1001;
								} else {
									templateAttr.mFontType = 1000;
								}
							}
						}
					}
				}
			}

			// These keys are read whether or not a style was present.
			templateAttr.mId = JsonParseUtil.parseInteger(item, "id");
			templateAttr.mName = JsonParseUtil.parseString(item, "item");
			templateAttr.mTemplateId = JsonParseUtil.parseInteger(item,
					"templateId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (T) templateAttr;
	}

	public List<TemplateAttrModel> getTemplateAttrList(JSONObject root) {
		return parseList(root);
	}

	public TemplateAttrModel getTemplateAttr(JSONObject root) {
		return parseNode(root);
	}

	/**
	 * Returns the second piece of srcString split by the regular expression regString, or null
	 * when either argument is null or fewer than two pieces result; "color: #fff" with " " gives
	 * "#fff".
	 */
	private String parseStyleString(String srcString, String regString) {
		String resultString = null;
		if (srcString == null) {
			return resultString;
		}
		if (regString == null) {
			return resultString;
		}

		String[] splitStringArray = srcString.split(regString);

		if (splitStringArray != null && splitStringArray.length >= 2) {
			resultString = splitStringArray[1];
		}

		return resultString;
	}
}
