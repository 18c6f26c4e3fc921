/*
 * Serves card templates from the local database and fills it from the server when it is empty.
 * getTemplateModels reads local rows and, if there are none, runs syncTemplates. syncTemplates
 * fetches changes since the "template" time stamp, applies them row by row and stores the server's
 * new stamp, after which the table is read again. getDefaultTemplateModel and getTemplateUriById
 * read only local data.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.database.manager.TemplateDBManager;
import com.obtedor.xcard.database.manager.TimeStampDBManager;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.http.api.card.GetTemplateAPI;

import java.util.List;

public class TemplateDataControl {
	private static TemplateDataControl mInstance = null;
	private Context 				mContext = null;
	private TemplateDBManager 		mTemplateDBManager = null;
	private TimeStampDBManager 		mTimeStampDBManager = null;
	private GetTemplateAPI 			mGetTemplateAPI = null;

	private TemplateDataControl(Context context) {
		mContext = context;
		mTemplateDBManager = TemplateDBManager.getInstance(mContext);
		mTimeStampDBManager	= TimeStampDBManager.getInstance(mContext);
		mGetTemplateAPI	= GetTemplateAPI.getInstance(mContext);
	}

	public static TemplateDataControl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new TemplateDataControl(context);
		}
		return mInstance;
	}

	/**
	 * Returns the first locally stored template, or null when there is none; it never asks the
	 * server.
	 */
	public TemplateModel getDefaultTemplateModel() {
		TemplateModel model = null;
		if (mTemplateDBManager != null) {
			List<TemplateModel> models = getTemplates();
			if (models != null && models.size() > 0) {
				model = models.get(0);
			}
		}
		return model;
	}

	public List<TemplateModel> getTemplateModels() {
		List<TemplateModel> models = null;
		if (mTemplateDBManager == null) {
			return null;
		}

		models = getTemplates();
		if (models == null || models.size() <= 0) {
			// Falls back to the server only when the table is empty; if the server also returns
			// nothing, null is returned.
			models = getTemplateFromServer();
		}

		return models;
	}

	private List<TemplateModel> getTemplateFromServer() {
		List<TemplateModel> list = null;
		if (mContext != null) {
			boolean isSucess = syncTemplates();
			if (isSucess) {
				list = getTemplates();
			}
		}
		return list;
	}

	private List<TemplateModel> getTemplates() {
		return (	mTemplateDBManager == null
				? null
				: mTemplateDBManager.getAllTemplates());
	}

	private boolean syncTemplates() {
		if (mTimeStampDBManager == null || mGetTemplateAPI == null || mTemplateDBManager == null) {
			return false;
		}

		String lastUpdateDateStr = mTimeStampDBManager.getTimeStamps("template");
		List<TemplateModel> list = mGetTemplateAPI.getTemplates(lastUpdateDateStr);
		if (list == null || list.size() <= 0) {
			return false;
		}

		// mVersion chooses the action: -1 deletes by mId, 1 inserts, 2 or more updates, and 0 or
		// other negatives are skipped. For example, versions -1, 0 and 3 give one delete, nothing,
		// and one update.
		int version = 0;
		for (TemplateModel templateModel : list) {
			version = templateModel.mVersion;
			if (-1 == version) {
				// 需要删除
				mTemplateDBManager.deleteTemplate(templateModel.mId);
			} else if (1 == version) {
				// 直接插入
				mTemplateDBManager.addTemplate(templateModel);
			} else if (version >= 2) {
				// 更新
				mTemplateDBManager.updateTemplate(templateModel);
			}
		}

		// Written only after a non-empty list; an empty server answer leaves the stamp unchanged
		// and returns false.
		mTimeStampDBManager.updateTimeStamp("template", mGetTemplateAPI.getSyncTimeStamp());
		return true;
	}

	public String getTemplateUriById(int templateId) { 	// 返回模板图片的URL
		String uri = null;
		// A negative ID returns null without a lookup, while 0 is looked up.
		if (templateId < 0 || mTemplateDBManager == null) {
			return uri;
		}

		TemplateModel model = mTemplateDBManager.getTemplate(templateId);
		if (model != null && model.mImageUrl != null) {
			uri = model.mImageUrl;
		}
		return uri;
	}
}
