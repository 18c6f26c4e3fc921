/*
 * Serializable company record: a numeric id, a name, and a list of template ids held as strings.
 */
package com.obtedor.xcard.database.model;

import java.util.List;

public class CompanyModel implements java.io.Serializable {
	private static final long serialVersionUID = -3281619004799677544L;

	public int mCompanyId = 0;

	public String mCompanyName = null;
	
	public List<String> mTemplateId = null;
}
