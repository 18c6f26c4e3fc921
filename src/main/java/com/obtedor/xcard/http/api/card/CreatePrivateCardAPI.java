/*
 * Uploads a private card to the server as a multipart POST and returns the id the server assigns
 * to it. createCard builds the body with createEntity, gets a URL from createUrl with an empty
 * parameter map, and posts the body to it. When ParseState reports state 0, it reads jsonData.id
 * from the reply. getInstance keeps one shared instance in a static field.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.database.model.PrivateCardModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePrivateCardAPI extends MyBaseHttpRestApi {

	/**
	 * Created by getInstance on the first call that has a non-null context; later calls reuse it
	 * and ignore their context.
	 */
	private static CreatePrivateCardAPI mInstance = null;

	public static CreatePrivateCardAPI getInstance(Context context) {
		// A null context before the instance exists makes getInstance return null, so callers must
		// check the result.
		if (mInstance == null && context != null) {
			mInstance = new CreatePrivateCardAPI(context);
		}
		return mInstance;
	}

	private CreatePrivateCardAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhPrivateCardService.create";
	}

	/**
	 * Returns the new card's id, or -1 in any of these cases: the model is null, the body or URL
	 * can't be built, no JSON comes back, the state is non-zero, or jsonData.id is missing. A
	 * state of 0 without an id also yields -1.
	 */
	public int createCard(PrivateCardModel model) {
		int retVal = -1;
		if (model == null) {
			return retVal;
		}
		MultipartEntity entity = createEntity(model);
		if (entity == null) {
			return retVal;
		}
		// No query parameters are added, because every card field travels in the multipart body.
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		JSONObject jo = post(url, entity);
		if (jo == null) {
			return retVal;
		}
		int state = ParseState.parseState(jo);
		if (state == 0) {
			try {
				if (jo.has("jsonData")) {
					JSONObject joTmp = jo.getJSONObject("jsonData");
					if (joTmp != null && joTmp.has("id")) {
						retVal = joTmp.getInt("id");
					}
				}
			} catch (JSONException e) {
				// A malformed jsonData leaves retVal at -1.
				e.printStackTrace();
			}
		} else {
			retVal = -1;
		}
		return retVal;
	}

	/**
	 * Adds one part per filled model field. A template id of zero or less, fields failing
	 * isNotNull, and a logo path to a file that doesn't exist are left out. Any exception while
	 * adding parts discards the whole entity and returns null, so createCard sends nothing.
	 */
	protected MultipartEntity createEntity(PrivateCardModel model) {
		if (model == null) {
			return null;
		}

		MultipartEntity retVal = null;
		retVal = new MultipartEntity();
		if (retVal == null) {
			return null;
		}

		try {
			if (model.mTemplateId > 0) {
				retVal.addPart("card.templateId", new StringBody(Integer.toString(model.mTemplateId)));
			}
			// Name, title, company, country, province, city and address are encoded as UTF-8. Zip
			// code, the list fields, QQ, MSN and web page use StringBody's default charset.
			if (isNotNull(model.mName)) {
				retVal.addPart("detail.name", 
							new StringBody(model.mName, Charset.forName("UTF-8")));
			}
			if (isNotNull(model.mTitle)) {
				retVal.addPart("detail.jobTitle", 
							new StringBody(model.mTitle, Charset.forName("UTF-8")));
			}
			// List fields are flattened into one string by StringUtil.transformListToString before
			// they are sent.
			if (isNotNull(model.mEmailList)) {
				retVal.addPart("detail.email", 
						new StringBody(StringUtil.transformListToString(model.mEmailList)));
			}
			if (isNotNull(model.mCompany)) {
				retVal.addPart("detail.companyName", 
						new StringBody(model.mCompany, Charset.forName("UTF-8")));
			}
			if (isNotNull(model.mCountry)) {
				retVal.addPart("detail.country", 
						new StringBody(model.mCountry, Charset.forName("UTF-8")));
			}
			if (isNotNull(model.mProvince)) {
				retVal.addPart("detail.province", 
						new StringBody(model.mProvince, Charset.forName("UTF-8")));
			}
			if (isNotNull(model.mCity)) {
				retVal.addPart("detail.city", 
						new StringBody(model.mCity, Charset.forName("UTF-8")));
			}
			if (isNotNull(model.mDetailAddress)) {
				retVal.addPart("detail.address", 
						new StringBody(model.mDetailAddress, Charset.forName("UTF-8")));
			}
			if (isNotNull(model.mZipCode)) {
				retVal.addPart("detail.zipcode", 
						new StringBody(model.mZipCode));
			}
			if (isNotNull(model.mTelephoneList)) {
				retVal.addPart("detail.telephone", 
						new StringBody(StringUtil.transformListToString(model.mTelephoneList)));
			}
			if (isNotNull(model.mMoblieList)) {
				retVal.addPart("detail.mobilephone", 
						new StringBody(StringUtil.transformListToString(model.mMoblieList)));
			}
			if (isNotNull(model.mFaxList)) {
				retVal.addPart("detail.fax", 
						new StringBody(StringUtil.transformListToString(model.mFaxList)));
			}
			if (isNotNull(model.mQQ)) {
				retVal.addPart("detail.qq", 
						new StringBody(model.mQQ));
			}
			if (isNotNull(model.mMSN)) {
				retVal.addPart("detail.msn", 
						new StringBody(model.mMSN));
			}
			if (isNotNull(model.mWebPage)) {
				retVal.addPart("detail.web", 
							new StringBody(model.mWebPage));
			}
			
			// Co-emails go out as detail.col1 and department as detail.col2. These two fields are
			// checked with explicit null and size or length tests rather than isNotNull.
			if(model.mCoEmailList!=null && model.mCoEmailList.size() > 0){
				retVal.addPart("detail.col1", new StringBody(StringUtil.transformListToString(model.mCoEmailList)));
			}
			
			if(model.mDepartment!=null && model.mDepartment.length() > 0){				
				retVal.addPart("detail.col2", new StringBody(model.mDepartment, Charset.forName("UTF-8")));
			}
						
			// mLogo is a local file path, and the file is attached as logoImage only if it exists
			// when the entity is built.
			if (isNotNull(model.mLogo)) {
				File file = new File(model.mLogo);
				if (file.exists()) {
					retVal.addPart("logoImage", new FileBody(file));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("XCard Project", "create multiypart entity fail");
			retVal = null;
		}
		return retVal;
	}
}
