/*
 * Looks up a company's logo by posting its name as a UTF-8 form field to
 * kinghhCompanyService.getCompanyMessage. getCompanyLogo builds the URL from an empty parameter
 * map, wraps the one-pair list from setParams in a form entity, posts it and, when the reply state
 * is 0, reads the logo string from jsonData.companyLogo. Any earlier failure yields null.
 */
package com.obtedor.xcard.http.api.company;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.http.JsonParseUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetCompanyLogoAPI extends MyBaseHttpRestApi {
	
	private static GetCompanyLogoAPI mInstance = null;
	
	public static GetCompanyLogoAPI getInstance(Context context){
		if(mInstance == null && context != null){
			mInstance = new GetCompanyLogoAPI(context);
		}
		return mInstance;
	}

	public GetCompanyLogoAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhCompanyService.getCompanyMessage";
	}
	
	/**
	 * Returns null for a null or empty name without making any request, and null whenever the
	 * reply state is not 0.
	 */
	public String getCompanyLogo(String company){
		String strLogo = null;
		
		if(company == null || company.length() <= 0){
			return strLogo;
		}
				
		TreeMap<String, String> params = new TreeMap<String, String>();
		if(params == null){
			return strLogo;
		}
		
		String url = createUrl(params);
		if(url == null){
			return strLogo;
		}
		
		List<NameValuePair> nvp = setParams(company);
		if(nvp == null){
			return strLogo;
		}
		
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(nvp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		JSONObject json = post(url, entity);
		if(json != null){
			
			int nRet = ParseState.parseState(json);
			if(nRet == 0){
				// The logo sits one level down, under the jsonData object of the reply.
				strLogo = JsonParseUtil.parseChildString(json, "jsonData", "companyLogo");
			}

		}
		
		return strLogo;
	}

	/**
	 * Form fields for the lookup: just companyName, sent exactly as given.
	 */
	private List<NameValuePair> setParams(String company) {
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		if(nvp == null){
			return nvp;
		}
		
		nvp.add(new BasicNameValuePair("companyName", company));
		return nvp;
	}

}
