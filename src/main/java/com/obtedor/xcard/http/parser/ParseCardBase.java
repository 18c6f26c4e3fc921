/*
 * Holds the shared field mapping that copies one card JSON object into a CardModel for the card
 * parsers built on this class. parseCard reads each JSON key into its model field through
 * JsonParseUtil. It then uses the single ParseCardSlideLink instance to read the card's slide
 * links from the same object. A card flagged for deletion gets version -1 in place of the server
 * version.
 */
package com.obtedor.xcard.http.parser;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParseCardBase extends KhhHttpJsonParseBase {
	
	/**
	 * Returns false when either argument is null or a JSONException is thrown; fields set before
	 * the failing key stay on the card. Returns true once every field has been read.
	 */
	protected boolean parseCard(JSONObject jsonObject, CardModel card){
		boolean isSuccess = false;
		if (jsonObject != null && card != null){
			try {
				boolean bIsDelete = false;
				// Only a value equal to y, ignoring case, marks deletion. Any other value, or an
				// absent key, leaves the card live.
				if(jsonObject.has("isDelete") && jsonObject.getString("isDelete").compareToIgnoreCase("y") == 0)
				{
					bIsDelete = true;
					card.mVersion = -1; //Set -1 for deleting card.
				}
				card.mDetailAddress = JsonParseUtil.parseString(jsonObject, "address");
				card.mId = JsonParseUtil.parseInteger(jsonObject, "cardId");
				card.mType = JsonParseUtil.parseInteger(jsonObject, "cardTypeId");
				card.mCity = JsonParseUtil.parseString(jsonObject, "city");
				card.mProvince = JsonParseUtil.parseString(jsonObject, "province");
				card.mCountry = JsonParseUtil.parseString(jsonObject, "country");
				card.mCompany = JsonParseUtil.parseString(jsonObject, "companyName");
				card.mDepartment = JsonParseUtil.parseString(jsonObject, "col2");
				card.mEmailList = JsonParseUtil.parseStringList(jsonObject, "email");
				card.mCoEmailList = JsonParseUtil.parseStringList(jsonObject, "col1");
				card.mFaxList = JsonParseUtil.parseStringList(jsonObject, "fax");
				card.mTelephoneList = JsonParseUtil.parseStringList(jsonObject, "telephone");
				card.mMoblieList = JsonParseUtil.parseStringList(jsonObject, "mobilephone");
				card.mUserId = JsonParseUtil.parseInteger(jsonObject, "userId");
				card.mTitle = JsonParseUtil.parseString(jsonObject, "jobTitle");
				card.mLogo = JsonParseUtil.parseString(jsonObject, "logoImage");
				card.mMSN = JsonParseUtil.parseString(jsonObject, "msn");
				card.mName = JsonParseUtil.parseString(jsonObject, "name");
				card.mQQ = JsonParseUtil.parseString(jsonObject, "qq");
				card.mTemplateId = JsonParseUtil.parseInteger(jsonObject, "templateId");
				// Skipped for deleted cards, so the -1 marker set above is not overwritten by the
				// server version.
				if(!bIsDelete)
				{
					card.mVersion = JsonParseUtil.parseInteger(jsonObject, "version");
				}
				card.mWebPage = JsonParseUtil.parseString(jsonObject, "web");
				card.mZipCode = JsonParseUtil.parseString(jsonObject, "zipcode");
				
				card.mCompanyId = JsonParseUtil.parseInteger(jsonObject, "companyId");
	
				//parse slide
				ParseCardSlideLink slideParser = ParseCardSlideLink.getCardSlideLinkInstance();
				if(null != slideParser)
				{
					List<CardSlideModel> slideList = slideParser.getSlideUrlList(jsonObject);
					card.mSlideList = slideList;
				}
				isSuccess = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return isSuccess;
	}
}
