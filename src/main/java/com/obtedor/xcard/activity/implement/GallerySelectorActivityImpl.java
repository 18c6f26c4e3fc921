/*
 * Gives a gallery picker the list of available templates by asking TemplateDataControl, using the
 * Context stored in the single shared instance. The instance is only built once a non-null Context
 * is supplied. The list comes back null whenever the Context or the control is missing.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.GallerySelectorActivityInterface;
import com.obtedor.xcard.data.TemplateDataControl;
import com.obtedor.xcard.database.model.TemplateModel;

import java.util.List;

public class GallerySelectorActivityImpl implements
		GallerySelectorActivityInterface {
	private static GallerySelectorActivityImpl mInstance = null;
	private Context mContext = null;
	
	private GallerySelectorActivityImpl(Context context) {
		mContext = context;
	}
	
	public static GallerySelectorActivityImpl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GallerySelectorActivityImpl(context);
		}
		      
		return mInstance;
	}
	
	@Override
	public List<TemplateModel> getTemplateList() {
		// Starts as null, so a missing Context or control is reported as null, not as an empty
		// list.
		List<TemplateModel> templateModels = null;
		if (mContext != null) {
			TemplateDataControl templateDataControl =  TemplateDataControl.getInstance(mContext);
			if (templateDataControl != null) {
				templateModels = templateDataControl.getTemplateModels();
			}
		}

		return templateModels;
	}

}
