/*
 * Uploads card slide images, one POST per slide, through kinghhUserLinkService.updateCardLink.
 * update walks a card's slide list and hands each slide to updateSlide. updateSlide checks the
 * slide, puts its card id and index in the URL and sends the image file as the raw body, counting
 * a parsed state of 0 as success.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.io.File;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

public class UpdateCardSlideAPI extends MyBaseHttpRestApi {
    private static UpdateCardSlideAPI mInstance = null;

    public static UpdateCardSlideAPI getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new UpdateCardSlideAPI(context);
        }
        return mInstance;
    }

    public UpdateCardSlideAPI(Context context) {
        super(context);
    }

    protected String getMethod() {
        return "kinghhUserLinkService.updateCardLink";
    }

    public boolean update(CardModel model) {
        boolean bRet = true;

        // A null model gives false; a model without slides sends nothing.
        if(model == null) {
            bRet = false;
        } else if(model.mSlideList != null && model.mSlideList.size() > 0) {
            for(CardSlideModel slideModel : model.mSlideList) {
                updateSlide(slideModel);
            }
        }
        return bRet;
    }

    public boolean updateSlide(CardSlideModel model) {
		boolean bRet = true;

		// The card id and the index must both be positive, so slide indices start at 1, and the
		// path must be non-empty; otherwise false comes back with no request.
		if (model == null || model.mCardId <= 0 || model.mIndex <= 0 || model.mUrl == null || model.mUrl.length() <= 0) {
			bRet = false;
		} else {
            File slideFile = new File(model.mUrl);
            // A path with no file behind it sends nothing and still returns true.
            if(slideFile.exists()) {
                TreeMap<String, String> params = new TreeMap<String, String>();
                if(params == null) {
                    bRet = false;
                } else {
                    params.put("cardLink.id", Integer.toString(model.mCardId));
                    params.put("cardLink.few", Integer.toString(model.mIndex));

                    // The raw image bytes form the entire body under a text/plain label.
                    HttpEntity entity = new FileEntity(slideFile, "text/plain; charset=\"UTF-8\"");

                    String url = createUrl(params);

                    if(url == null) {
                        bRet = false;
                    } else {
                        JSONObject json = post(url, entity);

                        if (json == null) {
                            bRet = false;
                        } else {
                            int nRet = ParseState.parseState(json);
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
}
