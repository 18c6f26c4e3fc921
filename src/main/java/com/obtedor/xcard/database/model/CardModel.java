package com.obtedor.xcard.database.model;

import java.util.List;

/**
 * Plain serializable card record; every field is public and most start null, so readers must
 * null-check.
 */
public class CardModel implements java.io.Serializable {
	private static final long serialVersionUID = -5587091509834874661L;
	// card type
	public static final int KHH_CARD_TYPE_PERSONAL = 1;
	/**
	 * Type codes run 1 to 4; mType defaults to 1, the personal type.
	 */
	public static final int KHH_CARD_TYPE_CUSTSERVICE = 2;
	public static final int KHH_CARD_TYPE_COMPANY_COMPANY = 3;
	public static final int KHH_CARD_TYPE_COMPANY_EMPLOYEE = 4;
	// card id
	public int mId = 0;
	// user id
	public int mUserId = -1;
	// card version
	public int mVersion = 0;
	// card type
	public int mType = 1;
	// template id
	public int mTemplateId = 0;
	/**
	 * Set independently of mTemplateId; PrivateCardModel copies both as they stand.
	 */
	public TemplateModel mTemplate = null;
	// card logo
	public String mLogo = null;
	// name
	public String mName = null;
	// title
	public String mTitle = null;
	// company
	public String mCompany = null;
	// department
	public String mDepartment = null;
	// country
	public String mCountry = null;
	// province
	public String mProvince = null;
	// city
	public String mCity = null;
	// address
	public String mDetailAddress = null;
	// zipcode
	public String mZipCode = null;
	// moblie
	public List<String> mMoblieList = null;
	// tel
	public List<String> mTelephoneList = null;
	// fax
	public List<String> mFaxList = null;
	// email
	public List<String> mEmailList = null;
	// sina weibo
	public String mSinaWeibo = null;
	// qq
	public String mQQ = null;
	// msn
	public String mMSN = null;
	// web page
	public String mWebPage = null;

	// card slide
	public List<CardSlideModel> mSlideList = null;

	public boolean mIsNeedReply = false;

	public boolean mIsNewCard = false;

	// For Company
	public List<String> mCoEmailList = null;
	/**
	 * Not copied by PrivateCardModel conversions, so these stay 0 there.
	 */
	public int mCompanyId = 0;
	public int mReceiverUserId = 0;
}
