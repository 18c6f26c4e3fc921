/*
 * Sends an edit of a private card to the server's kinghhPrivateCardService.update method as a
 * multipart POST. updateCard builds the form body with createEntity, gets the request URL from the
 * base class's createUrl with no query parameters, posts the body, and reports success only when
 * ParseState.parseState gives 0 for the reply. One shared instance is handed out by getInstance,
 * and each failing step makes updateCard return false rather than throw.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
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
import org.json.JSONObject;

public class UpdatePrivateCardAPI extends MyBaseHttpRestApi {

	/**
	 * Created by the first getInstance call that has a non-null context; later calls return it
	 * whatever context they pass, and a null context before then yields null.
	 */
	private static UpdatePrivateCardAPI mInstance = null;
	
	public static UpdatePrivateCardAPI getInstance(Context context){
		if(mInstance == null && context != null){
			mInstance = new UpdatePrivateCardAPI(context);
		}
		return mInstance;
	}
	
	private UpdatePrivateCardAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhPrivateCardService.update";
	}
	
	/**
	 * Returns true only if the entity could be built, a URL was made, the POST produced JSON and
	 * its state parses to 0; a null model returns false with no request. The model is passed on as
	 * a CardModel, so only the fields createEntity reads reach the server.
	 */
	public boolean updateCard(PrivateCardModel model){
		boolean isSuccessed = false;
		
		if(model != null){

			MultipartEntity entity = createEntity(model);
	        if(entity != null){

	            // Empty map: all card data travels in the multipart body, so nothing card-specific
	            // goes into the URL.
	            TreeMap<String, String> params = new TreeMap<String, String>();
	            if(params != null){
	            	String url = createUrl(params);
	            	if(url != null){
	            		JSONObject json = post(url, entity);
	            		if(json != null){	            			
	            			int nRet = ParseState.parseState(json);
	            			if(nRet == 0){
	            				isSuccessed = true;			
	            			}
	            		}
	            	}
	            }
	            
	        }
	        
		}
		
		return isSuccessed;
	}

	/**
	 * Adds one part per filled field and leaves out the rest, so an empty string, an empty list or
	 * an id of 0 or less sends nothing for that field. For example, a model with mId 12, mName "A"
	 * and everything else empty yields just card.Id="12" and detail.name="A". Any exception while
	 * building parts discards the whole entity and returns null, which updateCard reports as
	 * failure.
	 */
	protected MultipartEntity createEntity(CardModel model) {
		MultipartEntity entity = null;
		
		if(model == null){
			return entity;
		}
						
		entity = new MultipartEntity();
		if(entity == null){
			return entity;
		}
				
		try{
			
			if(model.mId > 0){
				entity.addPart("card.Id", new StringBody(Integer.toString(model.mId)));
			}
			
			if(model.mTemplateId > 0){
				entity.addPart("card.templateId", new StringBody(Integer.toString(model.mTemplateId)));
			}
			
			// Free text that can hold non-ASCII characters is written with an explicit UTF-8
			// charset; the zip code, QQ, MSN, web and list fields are sent without one.
			if(model.mName != null && model.mName.length() > 0){
				entity.addPart("detail.name", new StringBody(model.mName, Charset.forName("UTF-8")));
			}
			
			if(model.mTitle != null && model.mTitle.length() > 0){				
				entity.addPart("detail.jobTitle", new StringBody(model.mTitle, Charset.forName("UTF-8")));
			}
			
			// Multi-value fields are turned into one string by StringUtil.transformListToString
			// and sent as a single part.
			if(model.mEmailList != null && model.mEmailList.size() > 0){
				entity.addPart("detail.email", new StringBody(StringUtil.transformListToString(model.mEmailList)));
			}
			
			if(model.mCompany != null && model.mCompany.length() > 0){				
				entity.addPart("detail.companyName", new StringBody(model.mCompany, Charset.forName("UTF-8")));
			}
			
			if(model.mCountry != null && model.mCountry.length() > 0){				
				entity.addPart("detail.country", new StringBody(model.mCountry, Charset.forName("UTF-8")));
			}
			
			if(model.mProvince != null && model.mProvince.length() > 0){				
				entity.addPart("detail.province", new StringBody(model.mProvince, Charset.forName("UTF-8")));
			}
			
			if(model.mCity != null && model.mCity.length() > 0){				
				entity.addPart("detail.city", new StringBody(model.mCity, Charset.forName("UTF-8")));
			}
			
			if(model.mDetailAddress != null && model.mDetailAddress.length() > 0){
				entity.addPart("detail.address", new StringBody(model.mDetailAddress, Charset.forName("UTF-8")));
			}
			
			if(model.mZipCode != null && model.mZipCode.length() > 0){
				entity.addPart("detail.zipcode", new StringBody(model.mZipCode));
			}
			
			if(model.mTelephoneList != null && model.mTelephoneList.size() > 0){
				entity.addPart("detail.telephone", new StringBody(StringUtil.transformListToString(model.mTelephoneList)));
			}
			
			if(model.mMoblieList != null && model.mMoblieList.size() > 0){
				entity.addPart("detail.mobilephone", new StringBody(StringUtil.transformListToString(model.mMoblieList)));
			}
			
			if(model.mFaxList != null && model.mFaxList.size() > 0){
				entity.addPart("detail.fax", new StringBody(StringUtil.transformListToString(model.mFaxList)));
			}
			
			if(model.mQQ != null && model.mQQ.length() > 0){
				entity.addPart("detail.qq", new StringBody(model.mQQ));
			}
			
			if(model.mMSN != null && model.mMSN.length() > 0){
				entity.addPart("detail.msn", new StringBody(model.mMSN));
			}
			
			if(model.mWebPage != null && model.mWebPage.length() > 0){
				entity.addPart("detail.web", new StringBody(model.mWebPage));
			}
			
			// The co-email list and the department go out under the keys detail.col1 and
			// detail.col2.
			if(model.mCoEmailList != null && model.mCoEmailList.size() > 0){
				entity.addPart("detail.col1", new StringBody(StringUtil.transformListToString(model.mCoEmailList)));
			}
			
			if(model.mDepartment != null && model.mDepartment.length() > 0){
				entity.addPart("detail.col2", new StringBody(model.mDepartment, Charset.forName("UTF-8")));
			}
			
			// The logo is a local file path; the file is attached only if it exists on disk, and a
			// missing file is skipped without failing the update.
			if(isNotNull(model.mLogo)){
				File file = new File(model.mLogo);
				if(file.exists()){
					entity.addPart("logoImage", new FileBody(file));
				}
			}
									
    	}catch(Exception e){
    		// Setting null here makes updateCard skip the request instead of posting a partial
    		// form.
    		e.printStackTrace();
    		entity = null;
    		Log.e("XCard Project", "create multiypart entity fail");
    	}
				
		return entity;
	}
	
}
