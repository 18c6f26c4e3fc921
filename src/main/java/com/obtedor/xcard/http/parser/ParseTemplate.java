/*
 * Parses template definitions into TemplateModel objects, each carrying its attribute list.
 * parseNode reads each key only when it is present, marks deleted templates with version -1, and
 * maps templateType to 101 for "private" and 100 otherwise. It passes the whole item to the
 * ParseTemplateAttr instance for its details. getTemplate walks jsonData, then templatelist, by
 * hand and parses the single object found there. A JSONException is printed, and the model built
 * so far is still returned.
 */
package com.obtedor.xcard.http.parser;

import com.obtedor.xcard.database.model.TemplateModel;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseTemplate extends KhhHttpJsonParseBase {
	private static ParseTemplate mInstance = null;

	public static ParseTemplate getInstance() {
		if (mInstance == null) {
			mInstance = new ParseTemplate();
		}
		return mInstance;
	}

	protected ParseTemplate() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject item) {
		TemplateModel template = new TemplateModel();
		boolean bIsDelete = false;
		if (template == null) {
			return (T) template;
		}

		try {
			// The item is used without a null check, so callers must pass an object.
			if (item.has("isDelete")) {
				String str = item.getString("isDelete");
				if (str.compareToIgnoreCase("y") == 0) {
					bIsDelete = true;
					template.mVersion = -1;
				}
			}
			if (item.has("id")) {
				template.mId = item.getInt("id");
			}

			if (item.has("imageUrl")) {
				template.mImageUrl = item.getString("imageUrl");
			}

			if (item.has("templateType")) {
				String name = item.getString("templateType");
				// The match is case-sensitive, so "Private" gives 100; with no templateType key,
				// mType keeps its default.
				if (name.equals("private")) {
					template.mType = 101;
				} else {
					template.mType = 100;
				}
			}

			if (item.has("userId")) {
				template.mOwnerId = item.getInt("userId");
			}

			// Skipped for deleted templates so the -1 set above stays.
			if (!bIsDelete && item.has("version")) {
				template.mVersion = item.getInt("version");
			}

			if (item.has("details")) {
				ParseTemplateAttr paserTemplateAttr = ParseTemplateAttr
						.getInstance();
				if (paserTemplateAttr != null) {
					// The item itself is passed because the attribute parser looks for its details
					// list in the object it is given.
					template.mAttrList = paserTemplateAttr
							.getTemplateAttrList(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (T) template;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "templatelist";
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

	public List<TemplateModel> getTemplateList(JSONObject root) {
		return parseList(root);
	}

	public TemplateModel getTemplate(JSONObject root) {
		TemplateModel template = null;
		String strRoot = this.getRootString();
		try {
			if (strRoot == null || strRoot.length() <= 0) {
				return template;
			}
			if (!root.has(strRoot)) {
				return template;
			}
			JSONObject jsonObject = root.getJSONObject(strRoot);
			if (jsonObject == null) {
				return template;
			}
			String strListNode = this.getListNodeString();
			if (strListNode == null || strListNode.length() <= 0) {
				return template;
			}
			if (!jsonObject.has(strListNode)) {
				return template;
			}
			// getJSONObject throws when templatelist is an array, so a list-shaped response ends
			// in the catch and returns null.
			JSONObject jsonObj = jsonObject.getJSONObject(strListNode);
			if (jsonObj == null) {
				return template;
			}
			template = parseNode(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return template;
	}

}
