/*
 * Creates a card on the server from a CardModel using a UTF-8 URL-encoded form POST. setParams
 * maps each non-null model field to a "card." or "detail." form key, joining list fields into one
 * string with StringUtil.transformListToString. createCard posts the form and returns the new card
 * id found at jsonData.id, or -1.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCardAPI extends MyBaseHttpRestApi {

	private static CreateCardAPI mInstance = null;
	
	public static CreateCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			mInstance = new CreateCardAPI(context);
		}
		
		return mInstance;
	}
	
	private CreateCardAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhCardService.create";
	}

	/**
	 * Returns -1 for a null model, a missing URL, an encoding failure, a missing reply, a nonzero
	 * state, or a reply without jsonData.id.
	 */
	public int createCard(CardModel cardModel) {
		int nCardID = -1;

		// The map stays empty, so all card data goes in the form body.
		TreeMap<String, String> param = new TreeMap<String, String>();
		if (param == null) {
			return nCardID;
		}

		String url = createUrl(param);
		if (url == null) {
			return nCardID;
		}

		List<NameValuePair> values = setParams(cardModel);
		if (values == null) {
			return nCardID;
		}
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(values, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Returns before posting, so no request is sent with a null body.
			return nCardID;
		}

		JSONObject result = post(url, entity);
		if (result != null) {
			int nRet = ParseState.parseState(result);
			if (0 == nRet) {
				try {
					// The has() checks avoid the JSONException that getJSONObject and getInt throw
					// for a missing key. A non-numeric id such as "abc" still throws; the
					// exception is caught and the id stays -1.
					if (result.has("jsonData")) {
						JSONObject jsonData = result.getJSONObject("jsonData");
						if (jsonData != null && jsonData.has("id")) {
							nCardID = jsonData.getInt("id");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return nCardID;
	}

	/**
	 * Only null is filtered out: empty strings and empty lists are still sent as fields.
	 */
	private List<NameValuePair> setParams(CardModel cardModel) {

		if (cardModel == null) {
			return null;
		}

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (list == null) {
			return null;
		}

		// A template id of 0 or less is left out of the form.
		if (cardModel.mTemplateId > 0) {
			list.add(new BasicNameValuePair("card.templateId", Integer
					.toString(cardModel.mTemplateId)));
		}
		
		if (cardModel.mName != null) {
			list.add(new BasicNameValuePair("detail.name", cardModel.mName));
		}
		
		if (cardModel.mTitle != null) {
			list.add(new BasicNameValuePair("detail.jobTitle", cardModel.mTitle));
		}

		if (cardModel.mEmailList != null) {
			// Each list is collapsed into a single form value by StringUtil.transformListToString,
			// instead of one field per entry.
			list.add(new BasicNameValuePair("detail.email", StringUtil.transformListToString(cardModel.mEmailList)));
		}
		
		if (cardModel.mCompany != null) {
			list.add(new BasicNameValuePair("detail.companyName", cardModel.mCompany));
		}
		
		if (cardModel.mCountry != null) {
			list.add(new BasicNameValuePair("detail.country", cardModel.mCountry));
		}
		
		if (cardModel.mProvince != null) {
			list.add(new BasicNameValuePair("detail.province", cardModel.mProvince));
		}
		
		if (cardModel.mCity != null) {
			list.add(new BasicNameValuePair("detail.city", cardModel.mCity));
		}
		
		if (cardModel.mDetailAddress != null) {
			list.add(new BasicNameValuePair("detail.address", cardModel.mDetailAddress));
		}
		
		if (cardModel.mZipCode != null) {
			list.add(new BasicNameValuePair("detail.zipcode", cardModel.mZipCode));
		}

		if (cardModel.mTelephoneList != null) {
			list.add(new BasicNameValuePair("detail.telephone", StringUtil.transformListToString(cardModel.mTelephoneList)));
		}
		
		if (cardModel.mMoblieList != null) {
			list.add(new BasicNameValuePair("detail.mobilephone", StringUtil.transformListToString(cardModel.mMoblieList)));
		}
		
		if (cardModel.mFaxList != null) {
			list.add(new BasicNameValuePair("detail.fax", StringUtil.transformListToString(cardModel.mFaxList)));
		}
		
		if (cardModel.mQQ != null) {
			list.add(new BasicNameValuePair("detail.qq", cardModel.mQQ));
		}
		
		if (cardModel.mMSN != null) {
			list.add(new BasicNameValuePair("detail.msn", cardModel.mMSN));
		}
		
		if (cardModel.mWebPage != null) {
			list.add(new BasicNameValuePair("detail.web", cardModel.mWebPage));
		}
		
		return list;
	}
}
