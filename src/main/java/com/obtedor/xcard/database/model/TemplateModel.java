/*
 * Serializable card template holding an image URL, a public or private type, an owner, a version
 * and its attribute list.
 */
package com.obtedor.xcard.database.model;

import java.util.List;

public class TemplateModel implements java.io.Serializable {
	private static final long serialVersionUID = 6905185370031310892L;
	/**
	 * Type codes for mType; a new template defaults to public.
	 */
	public static final int KHH_TEMPALTE_TYPE_PUBLIC = 100;
	public static final int KHH_TEMPALTE_TYPE_PRIVATE = 101;

	public int mId = 0;
	public String mImageUrl = null;
	public int mType = KHH_TEMPALTE_TYPE_PUBLIC;
	public int mOwnerId = 0;
	public int mVersion = 0;
	public List<TemplateAttrModel> mAttrList = null;
}
