/*
 * Creates a card through the same service method as CreateCardAPI, but with a multipart body, so
 * image files can travel with the text fields. createEntity turns a CardModel into named parts,
 * including an optional logo and indexed slide images. create posts the entity and returns the new
 * id from jsonData.id, or -1 on any failure.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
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

public class CreateCardNewAPI extends MyBaseHttpRestApi {

	private static CreateCardNewAPI mInstance = null;
	
	public static CreateCardNewAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			mInstance = new CreateCardNewAPI(context);
		}
		
		return mInstance;
	}
	
	public CreateCardNewAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhCardService.create";
	}
	
	/**
	 * The entity is built before the URL, so a null card or a failed entity returns -1 without any
	 * request.
	 */
	public int create(CardModel card) {
		
		int nCardID = -1;
		
		if (card == null) {
			return nCardID;
		}
		
		MultipartEntity entity = createEntity(card);
		if (entity == null) {
			return nCardID;
		}

		TreeMap<String, String> param = new TreeMap<String, String>();
		if (param == null) {
			return nCardID;
		}

		String url = createUrl(param);
		if (url == null) {
			return nCardID;
		}
	
		JSONObject result = post(url, entity);
		if (result != null) {
			int nRet = ParseState.parseState(result);
			if (0 == nRet) {
				try {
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
	 * Adds a part only when a field is non-null and non-empty. Name, title, company, address,
	 * location and department parts are encoded as UTF-8; the others use the single-argument
	 * StringBody constructor and so the library's default charset. Returns null if building any
	 * part throws.
	 */
	protected MultipartEntity createEntity(CardModel card) {
		
		MultipartEntity entity = null;
		
		if (card == null) {
			return entity;
		}
		
		entity = new MultipartEntity();
		if (entity == null) {
			return entity;
		}
		
		try {
			if (card.mTemplateId > 0) {
				entity.addPart("card.templateId", new StringBody(Integer.toString(card.mTemplateId)));
			}
			
			if (card.mName != null && card.mName.length() > 0) {
				entity.addPart("detail.name", new StringBody(card.mName, Charset.forName("UTF-8")));
			}
			
			if (card.mTitle != null && card.mTitle.length() > 0) {
				entity.addPart("detail.jobTitle", new StringBody(card.mTitle, Charset.forName("UTF-8")));
			}
			
			if (card.mEmailList != null && card.mEmailList.size() > 0) {
				entity.addPart("detail.email", new StringBody(StringUtil.transformListToString(card.mEmailList)));
			}
			
			if (card.mCompany != null && card.mCompany.length() > 0) {
				entity.addPart("detail.companyName", new StringBody(card.mCompany, Charset.forName("UTF-8")));
			}
			
			if (card.mCountry != null && card.mCountry.length() > 0) {
				entity.addPart("detail.country", new StringBody(card.mCountry, Charset.forName("UTF-8")));
			}
			
			if (card.mProvince != null && card.mProvince.length() > 0) {
				entity.addPart("detail.province", new StringBody(card.mProvince, Charset.forName("UTF-8")));
			}
			
			if (card.mCity != null && card.mCity.length() > 0) {
				entity.addPart("detail.city", new StringBody(card.mCity, Charset.forName("UTF-8")));
			}
			
			if (card.mDetailAddress != null && card.mDetailAddress.length() > 0) {
				entity.addPart("detail.address", new StringBody(card.mDetailAddress, Charset.forName("UTF-8")));
			}
			
			if (card.mZipCode != null && card.mZipCode.length() > 0) {
				entity.addPart("detail.zipcode", new StringBody(card.mZipCode));
			}
			
			if (card.mTelephoneList != null && card.mTelephoneList.size() > 0) {
				entity.addPart("detail.telephone", new StringBody(StringUtil.transformListToString(card.mTelephoneList)));
			}
			
			if (card.mMoblieList != null && card.mMoblieList.size() > 0) {
				entity.addPart("detail.mobilephone", new StringBody(StringUtil.transformListToString(card.mMoblieList)));
			}
			
			if (card.mFaxList != null && card.mFaxList.size() > 0) {
				entity.addPart("detail.fax", new StringBody(StringUtil.transformListToString(card.mFaxList)));
			}
			
			if (card.mQQ != null && card.mQQ.length() > 0) {
				entity.addPart("detail.qq", new StringBody(card.mQQ));
			}
			
			if (card.mMSN != null && card.mMSN.length() > 0) {
				entity.addPart("detail.msn", new StringBody(card.mMSN));
			}
			
			if (card.mWebPage != null && card.mWebPage.length() > 0) {
				entity.addPart("detail.web", new StringBody(card.mWebPage));
			}
			
			if (card.mCoEmailList != null && card.mCoEmailList.size() > 0) {
				// Co-emails and department are sent under the generic keys detail.col1 and
				// detail.col2.
				entity.addPart("detail.col1", new StringBody(StringUtil.transformListToString(card.mCoEmailList)));
			}
			
			if (card.mDepartment != null && card.mDepartment.length() > 0) {
				entity.addPart("detail.col2", new StringBody(card.mDepartment, Charset.forName("UTF-8")));
			}
	
			// mLogo is treated as a local file path; a blank path or a file that does not exist
			// adds no logo part.
			if (card.mLogo != null && card.mLogo.trim().length() > 0) {
				File logofile = new File(card.mLogo);
				if (logofile.exists()) {
			    	entity.addPart("logoImage", new FileBody(logofile));
				}
			}
			
			File slidefile = null;
			// nIndex counts only slides whose file exists, so the parts are numbered without gaps.
			// For example, with slides A (missing), B and C, B gets [0] and C gets [1], and each
			// slide's own mIndex is sent alongside as cardLinks[n].few.
			int nIndex = 0;
			String strIndex = null;
			if (card.mSlideList != null) {
				for (CardSlideModel slide : card.mSlideList) {
					// A null mUrl makes the File constructor throw NullPointerException; the catch
					// below then discards the whole entity.
					slidefile = new File(slide.mUrl);
					if (slidefile.exists()) {
						strIndex = "[" + nIndex++ + "]"; 
					    entity.addPart("cardLinkImages"+strIndex, new FileBody(slidefile));
					    entity.addPart("cardLinks"+strIndex+".few", new StringBody(String.valueOf(slide.mIndex)));
					}
				}
			}
			
		} catch ( Exception e ) {
			e.printStackTrace();
			Log.e("XCard Project", "create multiypart entity fail");
			// Any exception discards the partly built entity, so create returns -1 rather than
			// posting incomplete data.
			entity = null;
		}
		
		return entity;
	}
}
