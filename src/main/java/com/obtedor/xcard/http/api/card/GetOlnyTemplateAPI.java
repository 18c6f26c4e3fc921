/*
 * Fetches a single template by id with a GET request and hands the reply to
 * ParseTemplate.getTemplate. Unlike GetCardAPI and GetPrivateCardAPI, it does not check the reply
 * state, so the parser alone decides the result.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseTemplate;

import java.util.TreeMap;

import org.json.JSONObject;

public class GetOlnyTemplateAPI extends MyBaseHttpRestApi {
	private static GetOlnyTemplateAPI mInstance = null;
	private ParseTemplate mParser = null;
	
	public GetOlnyTemplateAPI(Context context) {
		super(context);
		mParser = ParseTemplate.getInstance();
	}
	
	public static GetOlnyTemplateAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetOlnyTemplateAPI(context);
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "kinghhTemplateService.getOnlyTemplate";
	}

	public TemplateModel getTemplates (String templateId) {
		TemplateModel retVal = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		// A null or empty templateId leaves out the parameter, and the request is still sent.
		if (templateId != null && templateId.length() > 0) {
			params.put("templateId", templateId);
		} 
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		JSONObject jo = get(url, null);
		if (jo == null) {
			return retVal;
		}
		
		// Any non-null reply goes to the parser, whatever its state.
		retVal = parsReturnData(jo);
		return retVal;
	}
	
	/**
	 * Returns null when data or the parser is missing; otherwise it returns whatever getTemplate
	 * produces.
	 */
	private TemplateModel parsReturnData (JSONObject data) {
		TemplateModel retVal = null;
		if (data == null || mParser == null) {
			return retVal;
		}
		retVal = mParser.getTemplate(data);
		return retVal;		
	}
}
