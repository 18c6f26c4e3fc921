/*
 * Declares one query that returns a list of TemplateModel objects.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.TemplateModel;

import java.util.List;

public interface GallerySelectorActivityInterface {

	public List<TemplateModel> getTemplateList();

}
