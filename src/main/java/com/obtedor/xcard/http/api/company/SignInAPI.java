/*
 * Records a visit check-in by posting a card id, device token, location names and coordinates to
 * kinghhEmployeeVisitCustomService.signIn. signIn gets the URL from an empty parameter map, builds
 * a multipart body with createEntity, posts it and reports true only when the reply state parses
 * to 0. prepareParams builds the same fields as a map of URL-encoded strings instead of a
 * multipart body.
 */
package com.obtedor.xcard.http.api.company;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class SignInAPI extends MyBaseHttpRestApi {

	private static SignInAPI mInstance = null;
	
	public static SignInAPI getInstance(Context context){
		if(mInstance == null && context != null){
			mInstance = new SignInAPI(context);
		}
		return mInstance;
	}
	
	public SignInAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "kinghhEmployeeVisitCustomService.signIn";
	}
	
	/**
	 * A card id of 0 or less makes createEntity return null, so signIn returns false without
	 * sending anything.
	 */
	public boolean signIn(int visitingCardId, String deviceToken, String country, String province, String city, String detailAddress, double longtitude, double latitude) throws UnsupportedEncodingException{
		boolean isSuccessed = false;
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if(params == null){
			return isSuccessed;
		}
		 
        String url = createUrl(params);
        if(url == null){
        	return isSuccessed;
        }
               
        HttpEntity entity = createEntity(visitingCardId, deviceToken, country, province, city, detailAddress, longtitude, latitude);
        if(entity == null){
        	return isSuccessed;
        }
        
		JSONObject json = post(url, entity);
		if(json != null){
						
			int nRet = ParseState.parseState(json);
			if(nRet == 0){
				isSuccessed = true;				
			}
            
		}
		
		return isSuccessed;
	}

	/**
	 * The card id and both coordinates are always sent; the token and location text only when
	 * non-empty, with the location text in UTF-8. Coordinates go out through Double.toString, so
	 * 116.4 becomes "116.4" and 0.0 is sent as "0.0" rather than left out.
	 */
	private HttpEntity createEntity(int visitingCardId, String deviceToken, String country, String province, String city, String detailAddress, double longtitude, double latitude){
		MultipartEntity entity = null;
		
		if(visitingCardId <= 0){
			return entity;
		}
		
		entity = new MultipartEntity();
		if(entity == null){
			return entity;
		}
		
		try{
			
			entity.addPart("bean.cardId", new StringBody(Integer.toString(visitingCardId)));
			
			if(deviceToken != null && deviceToken.length() > 0){
				entity.addPart("bean.deviceToken", new StringBody(deviceToken));
			}
			
			if(country != null && country.length() > 0){
				entity.addPart("bean.country", new StringBody(country, Charset.forName("UTF-8")));
			}
			
			if(province != null && province.length() > 0){
				entity.addPart("bean.province", new StringBody(province, Charset.forName("UTF-8")));
			}
			
			if(city != null && city.length() > 0){
				entity.addPart("bean.city", new StringBody(city, Charset.forName("UTF-8")));
			}
			
			if(detailAddress != null && detailAddress.length() > 0){
				entity.addPart("bean.address", new StringBody(detailAddress, Charset.forName("UTF-8")));
			}
			
			entity.addPart("bean.longitude", new StringBody(Double.toString(longtitude)));
			
			entity.addPart("bean.latitude", new StringBody(Double.toString(latitude)));
			
		}catch(UnsupportedEncodingException e){
    		e.printStackTrace();
    	}
    		
		return entity;
	}

	/**
	 * Same field rules as createEntity, but location text is escaped with URLEncoder.encode, which
	 * uses the platform default charset, so the values can sit in a query string; returns null for
	 * a card id of 0 or less.
	 */
	protected TreeMap<String, String> prepareParams(int visitingCardId, String deviceToken, String country, String province, String city, String detailAddress, double longtitude, double latitude){
		TreeMap<String, String> params = null;
		
		if(visitingCardId <= 0){
			return params;
		}
		
		params = new TreeMap<String, String>();
		if(params == null){
			return params;
		}
		
		params.put("bean.cardId", Integer.toString(visitingCardId));
		
		if(deviceToken != null && deviceToken.length() > 0){
			params.put("bean.deviceToken", deviceToken);
		}
		
		if(country != null && country.length() > 0){
			params.put("bean.country", URLEncoder.encode(country));
		}
		
		if(province != null && province.length() > 0){
			params.put("bean.province", URLEncoder.encode(province));
		}
		
		if(city != null && city.length() > 0){
			params.put("bean.city", URLEncoder.encode(city));
		}
		
		if(detailAddress != null && detailAddress.length() > 0){
			params.put("bean.address", URLEncoder.encode(detailAddress));
		}
				
		// As in the multipart body, both coordinates are always included.
		params.put("bean.longitude", Double.toString(longtitude));
		params.put("bean.latitude", Double.toString(latitude));
		
		return params;
	}
}
