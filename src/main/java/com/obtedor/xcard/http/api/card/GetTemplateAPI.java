/*
 * Syncs the template list from the server, sending the optional lastUpdateDateStr and parsing the
 * reply with ParseTemplate.getTemplateList. The reply's sync timestamp is stored in a field and
 * read back with getSyncTimeStamp. The reply state is not checked, so any non-null JSON goes to
 * the parsers.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseSyncTime;
import com.obtedor.xcard.http.parser.ParseTemplate;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetTemplateAPI extends MyBaseHttpRestApi {
	private static GetTemplateAPI mInstance = null;
	/**
	 * Overwritten on every non-null reply, whatever its state, because parsReturnData runs without
	 * a state check.
	 */
	private String mSyncTimeStamp = null;
	private ParseTemplate mParser = null;
	
	public GetTemplateAPI(Context context) {
		super(context);
		mParser = ParseTemplate.getInstance();
	}
	
	public static GetTemplateAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetTemplateAPI(context);
		}
		return mInstance;
	}
	
	@Override
	protected String getMethod() {
		return "kinghhTemplateService.synTemplate";
	}

	public List<TemplateModel> getTemplates (String lastUpdateDateStr) {
		List<TemplateModel> retVal = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		// The parameter is left out when the value is null or empty.
		if (lastUpdateDateStr != null && lastUpdateDateStr.length() > 0) {
			params.put("lastUpdateDateStr", lastUpdateDateStr);
		} 
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		JSONObject jo = get(url, null);
		if (jo == null) {
			return retVal;
		}
		
		retVal = parsReturnData(jo);
		return retVal;
	}
	
	/**
	 * Returns null when the parser or data is missing, and the timestamp is not updated in that
	 * case.
	 */
	private List<TemplateModel> parsReturnData (JSONObject data) {
		List<TemplateModel> retVal = null;
		if (mParser == null || data == null) {
			return retVal;
		}
		mSyncTimeStamp = ParseSyncTime.parse(data);
		retVal = mParser.getTemplateList(data);
		return retVal;		
	}
	
	/**
	 * Timestamp from the most recent parsed reply, or null if there has been none yet.
	 */
	public String getSyncTimeStamp () {
		return mSyncTimeStamp;
	}
}
