/*
 * Serializable layout record for one named template attribute: size, x/y position, font size,
 * colour string and font type.
 */
package com.obtedor.xcard.database.model;

public class TemplateAttrModel implements java.io.Serializable {
	private static final long serialVersionUID = -6688229459241927013L;
	/**
	 * Font type codes for mFontType, which defaults to normal.
	 */
	public static final int KHH_FONT_TYPE_NORMAL = 1000;
	public static final int KHH_FONT_TYPE_BOLD = 1001;

	public int mId = 0;
	public int mTemplateId = 0;
	public String mName = null;
	public int mWidth = 0;
	public int mHeight = 0;
	public int mXPos = 0;
	public int mYPos = 0;
	public int mFontSize = 0;
	public String mColor = null;
	public int mFontType = KHH_FONT_TYPE_NORMAL;
}
