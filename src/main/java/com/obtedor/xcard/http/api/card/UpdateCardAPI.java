/*
 * Updates a card on the server through kinghhCardService.update, either with the card's text
 * fields as a UTF-8 form body or with its logo file as a raw body. Both paths post to a URL built
 * by createUrl and count a parsed state of 0 as success. setParams maps CardModel fields to the
 * form names and skips null fields. updateCard relies on it returning null for a null model, which
 * stops the call before any request.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateCardAPI extends MyBaseHttpRestApi {
	private static UpdateCardAPI mInstance = null;

	public static UpdateCardAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new UpdateCardAPI(context);
		}
		return mInstance;
	}

	/**
	 * Private, so getInstance is the only way to obtain this client, and the first non-null
	 * context fixes it.
	 */
	private UpdateCardAPI(Context context) {
		super(context);
	}

	protected String getMethod() {
		return "kinghhCardService.update";
	}

	/**
	 * The URL parameters stay empty here; every card field travels in the form body built by
	 * setParams, and a null model yields false with no request.
	 */
	public boolean updateCard(CardModel model) {
		boolean bRet = false;
		TreeMap<String, String> params = new TreeMap<String, String>();

		if (params != null) {
			HttpEntity entity = null;
			List<NameValuePair> data = setParams(model);
			if (data != null) {
                try {
                    entity = new UrlEncodedFormEntity(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String url = createUrl(params);
                if (url != null) {
                    JSONObject json = post(url, entity);
                    if (json != null) {
                        int nRet = ParseState.parseState(json);
                        if (nRet == 0) {
                            bRet = true;
                        }
                    }
                }
            }
		}

		return bRet;
	}

	// Nothing to upload (no logo or missing file) counts as success.
	public boolean updateLogo(CardModel model) {
		boolean bRet = true;

		// The card id must also be positive, so a card with id 0 is treated like one without a
		// logo and returns true.
		if (model != null && model.mLogo != null && model.mLogo.length() > 0 && model.mId > 0) {
			File logoFile = new File(model.mLogo);
			if (logoFile.exists()) {
				TreeMap<String, String> params = new TreeMap<String, String>();
				if (params == null) {
					bRet = false;
				} else {
					// The card id rides in the URL, since the body is the file itself.
					params.put("card.cardId", Integer.toString(model.mId));

					// Sends the raw file bytes as the whole body, labelled text/plain whatever the
					// image format.
					HttpEntity entity = new FileEntity(logoFile, "text/plain; charset=\"UTF-8\"");

					String url = createUrl(params);

					if (url == null) {
						bRet = false;
					} else {
						JSONObject json = post(url, entity);

						if (json == null) {
							bRet = false;
						} else {
							int nRet = ParseState.parseState(json);
							// Failure comes from a null URL, no response, or any non-zero state.
							if (nRet != 0) {
								bRet = false;
							}
						}
					}
				}
			}
		}

		return bRet;
	}

	/**
	 * Builds the form fields in a fixed order, and a field is sent only when its model value is
	 * non-null, so an empty string is still sent while null leaves the field out. Ids go in only
	 * when positive. Lists are joined into one string by StringUtil.transformListToString. For
	 * example, a model with mId 7, mName "" and everything else null gives card.cardId=7 and
	 * detail.name with an empty value.
	 */
	private List<NameValuePair> setParams(CardModel model) {
		List<NameValuePair> params = null;
		if (model == null) {
            params = null;
        } else {
            params = new ArrayList<NameValuePair>();
            if (params == null) {
                params = null;
            } else {
                if (model.mId > 0) {
                    params.add(new BasicNameValuePair("card.cardId", Integer.toString(model.mId)));
                }
                if (model.mTemplateId > 0) {
                    params.add(new BasicNameValuePair("card.templateId", Integer.toString(model.mTemplateId)));
                }
                if (model.mName != null) {
                    params.add(new BasicNameValuePair("detail.name", model.mName));
                }
                if (model.mTitle != null) {
                    params.add(new BasicNameValuePair("detail.jobTitle", model.mTitle));
                }
                if (model.mEmailList != null) {
                    params.add(new BasicNameValuePair("detail.email",
                            StringUtil.transformListToString(model.mEmailList)));
                }
                if (model.mCompany != null) {
                    params.add(new BasicNameValuePair("detail.companyName", model.mCompany));
                }
                if (model.mCountry != null) {
                    params.add(new BasicNameValuePair("detail.country", model.mCountry));
                }
                if (model.mProvince != null) {
                    params.add(new BasicNameValuePair("detail.province", model.mProvince));
                }
                if (model.mCity != null) {
                    params.add(new BasicNameValuePair("detail.city", model.mCity));
                }
                if (model.mDetailAddress != null) {
                    params.add(new BasicNameValuePair("detail.address", model.mDetailAddress));
                }
                if (model.mZipCode != null) {
                    params.add(new BasicNameValuePair("detail.zipcode", model.mZipCode));
                }
                if (model.mTelephoneList != null) {
                    params.add(new BasicNameValuePair("detail.telephone",
                            StringUtil.transformListToString(model.mTelephoneList)));
                }
                // mMoblieList holds the mobile numbers and maps to detail.mobilephone.
                if (model.mMoblieList != null) {
                    params.add(new BasicNameValuePair("detail.mobilephone",
                            StringUtil.transformListToString(model.mMoblieList)));
                }
                if (model.mFaxList != null) {
                    params.add(new BasicNameValuePair("detail.fax",
                            StringUtil.transformListToString(model.mFaxList)));
                }
                if (model.mQQ != null) {
                    params.add(new BasicNameValuePair("detail.qq", model.mQQ));
                }
                if (model.mMSN != null) {
                    params.add(new BasicNameValuePair("detail.msn", model.mMSN));
                }
                if (model.mWebPage != null) {
                    params.add(new BasicNameValuePair("detail.web", model.mWebPage));
                }
                // The company email list and the department go under the generic names detail.col1
                // and detail.col2.
                if (model.mCoEmailList != null) {
                    params.add(new BasicNameValuePair("detail.col1",
                            StringUtil.transformListToString(model.mCoEmailList)));
                }
                if (model.mDepartment != null) {
                    params.add(new BasicNameValuePair("detail.col2", model.mDepartment));
                }
            }
		}
		return params;
	}
}
