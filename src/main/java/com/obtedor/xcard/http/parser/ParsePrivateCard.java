/*
 * Turns private-card JSON from the server into PrivateCardModel objects through one shared
 * instance. getCardList hands the root to the inherited parseList. getCard treats its argument as
 * a single card and goes through parseNode, which creates a model and fills it with parseCard.
 * parseCard copies each field through JsonParseUtil, fixes the type at 1 and marks deleted cards
 * with version -1. The overridden name hooks return jsonData, myPrivateCard and card, and
 * getStoreList returns a fresh list.
 */
package com.obtedor.xcard.http.parser;

import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.PrivateCardModel;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePrivateCard extends ParseCardBase {
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static ParsePrivateCard mInstance = null;

	public static ParsePrivateCard getInstance() {
		if (mInstance == null) {
			mInstance = new ParsePrivateCard();
		}
		return mInstance;
	}

	private ParsePrivateCard() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject item) {
		PrivateCardModel card = null;
		boolean bRet = false;
		// A null item yields null rather than an empty model.
		if (item == null) {
			return (T) card;
		}

		card = new PrivateCardModel();
		if (card == null) {
			return (T) card;
		}

		bRet = this.parseCard(item, card);
		// A failed parse is only logged; the caller still receives the model, which may be partly
		// filled.
		if (!bRet) {
			Log.e("XCard Project", "parse card fail!");
		}

		return (T) card;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "myPrivateCard";
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> list = new ArrayList<T>();
		return list;
	}

	@Override
	protected String getListSingleNodeString() {
		return "card";
	}

	public List<PrivateCardModel> getCardList(JSONObject root) {
		return parseList(root);
	}

	public PrivateCardModel getCard(JSONObject root) {
		return parseNode(root);
	}
	
	@Override
	protected boolean parseCard(JSONObject object, CardModel card) {
		boolean bRet = true;
		boolean bIsDelete = false;

		// Null input returns false and leaves the card untouched.
		if (object == null || card == null) {
			bRet = false;
		} else {
			try {
				if (object.has("isDelete")) {
					String str = object.getString("isDelete");
					// Only "y" in any case, such as "Y", counts as deleted; the version -1 set
					// here survives because the version key is skipped further down.
					if (str.compareToIgnoreCase("y") == 0) {
						bIsDelete = true;
						card.mVersion = -1;
					}
				}
				card.mDetailAddress = JsonParseUtil.parseString(object,
						"address");
				card.mId = JsonParseUtil.parseInteger(object, "id");
				card.mType = 1;
				card.mCity = JsonParseUtil.parseString(object, "city");
				card.mProvince = JsonParseUtil.parseString(object, "province");
				card.mCountry = JsonParseUtil.parseString(object, "country");
				card.mCompany = JsonParseUtil
						.parseString(object, "companyName");
				// Department comes from the generic key col2 and company emails from col1.
				card.mDepartment = JsonParseUtil.parseString(object, "col2");
				card.mEmailList = JsonParseUtil.parseStringList(object, "email");
				card.mCoEmailList = JsonParseUtil.parseStringList(object,
						"col1");
				card.mFaxList = JsonParseUtil.parseStringList(object, "fax");
				card.mTelephoneList = JsonParseUtil.parseStringList(object,
						"telephone");
				card.mMoblieList = JsonParseUtil.parseStringList(object,
						"mobilephone");
				card.mUserId = JsonParseUtil
						.parseInteger(object, "belongUserId");
				card.mTitle = JsonParseUtil.parseString(object, "jobTitle");
				card.mLogo = JsonParseUtil.parseString(object, "logoImage");
				card.mMSN = JsonParseUtil.parseString(object, "msn");
				card.mName = JsonParseUtil.parseString(object, "name");
				card.mQQ = JsonParseUtil.parseString(object, "qq");
				card.mTemplateId = JsonParseUtil.parseInteger(object,
						"templateId");
				if (!bIsDelete) {
					card.mVersion = JsonParseUtil.parseInteger(object,
							"version");
				}

				card.mWebPage = JsonParseUtil.parseString(object, "web");
				card.mZipCode = JsonParseUtil.parseString(object, "zipcode");
			} catch (JSONException e) {
				e.printStackTrace();
				bRet = false;
			}
		}

		return bRet;
	}

}
