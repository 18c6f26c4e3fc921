/*
 * Fetches the user's cards, private cards, templates, default slide links and sync time in one
 * userPasswordService.syncAllInfo call and bundles them in a Result. The constructor takes the
 * parser singletons once. sync issues a GET, checks that the state is 0, then hands the JSON to
 * parse, which runs each parser over the same object. Any failure along the way yields null rather
 * than a partly filled Result.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.database.model.PrivateCardModel;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseDefaultCardSlideLink;
import com.obtedor.xcard.http.parser.ParseMyCard;
import com.obtedor.xcard.http.parser.ParsePrivateCard;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.http.parser.ParseSyncTime;
import com.obtedor.xcard.http.parser.ParseTemplate;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SyncAllAPI extends MyBaseHttpRestApi {
	private static SyncAllAPI mInstance = null;

	ParseMyCard mMyCardParser = null;
	ParsePrivateCard mPrivateCardParser = null;
    ParseTemplate mTemplateParser = null;
    ParseDefaultCardSlideLink mDefaultCardSlideLinkParser = null;

	/**
	 * Plain holder filled by parse, where each list holds whatever its parser returns for the
	 * given JSON.
	 */
	public class Result {
		public List<CardModel> mMyCardList = null;
        public List<CardModel> mContactCardList = null;
		public List<PrivateCardModel> mPrivateCardList = null;
        public List<TemplateModel> mTemplateList = null;
        public String mSyncTime = null;
        public List<CardSlideModel> mDefaultSlideUrlList = null;
	}

	public static SyncAllAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new SyncAllAPI(context);
		}
		return mInstance;
	}

	public SyncAllAPI(Context context) {
		super(context);
		mMyCardParser = ParseMyCard.getInstance();
		mPrivateCardParser = ParsePrivateCard.getInstance();
        mTemplateParser = ParseTemplate.getInstance();
        mDefaultCardSlideLinkParser = ParseDefaultCardSlideLink.getInstance();
	}

	protected String getMethod() {
		return "userPasswordService.syncAllInfo";
	}

	/**
	 * When lastUpdateDateStr is null or empty the parameter is left out, and the request then
	 * carries no parameters at all.
	 */
	public Result sync(String lastUpdateDateStr) {
		Result result = null;

		TreeMap<String, String> params = new TreeMap<String, String>();

		if (params != null) {
            if (lastUpdateDateStr != null && lastUpdateDateStr.length() > 0) {
                params.put("lastUpdateDateStr", lastUpdateDateStr);
            }
			String url = createUrl(params);

			if (url != null) {
				JSONObject json = get(url, null);

				if (json != null) {
					int nRet = ParseState.parseState(json);
					if (nRet == 0) {
						result = parse(json);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Does not check the state field itself, so a caller passing JSON directly must have done that
	 * already; returns null when json or any of the four parsers is null.
	 */
	public Result parse(JSONObject json) {
		Result result = null;
		if (json != null && mMyCardParser != null
                && mDefaultCardSlideLinkParser != null
				&& mPrivateCardParser != null
                && mTemplateParser != null) {
			result = new Result();

            if(result == null) {
                result = null;
            } else {
                result.mMyCardList = mMyCardParser.getCardList(json);
                result.mPrivateCardList = mPrivateCardParser.getCardList(json);
                result.mTemplateList = mTemplateParser.getTemplateList(json);
                result.mDefaultSlideUrlList = mDefaultCardSlideLinkParser.getSlideUrlList(json);
                // The sync time comes from a static parser, not from one of the held instances.
                result.mSyncTime = ParseSyncTime.parse(json);
            }
        }

		return result;
	}
}
