/*
 * Sends a card to a receiver, chosen by id, through the sendCardService.sendCardByReceiverId call
 * and reports the outcome as a boolean. replyCard checks its inputs, puts receiverId, cardId and
 * version into the query, issues a GET and counts a parsed state of 0 as success.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class ReplyCardAPI extends MyBaseHttpRestApi {
    private static ReplyCardAPI mInstance = null;

    /**
     * Built on the first call that has a non-null context; later contexts are ignored, and null is
     * returned while no instance exists and context is null.
     */
    public static ReplyCardAPI getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new ReplyCardAPI(context);
        }
        return mInstance;
    }

    public ReplyCardAPI(Context context) {
        super(context);
    }

    protected String getMethod() {
        return "sendCardService.sendCardByReceiverId";
    }

    public boolean replyCard(String receiverId, long cardid, String version) {
        boolean bRet = false;

        // receiverId may be empty, but cardid must be positive and version non-empty; otherwise
        // false comes back without any request.
        if (receiverId != null && cardid > 0 && version != null && version.length() > 0) {
            TreeMap<String, String> params = new TreeMap<String, String>();

            if (params != null) {
                params.put("receiverId", receiverId);
                params.put("cardId", String.valueOf(cardid));
                params.put("version", version);

                String url = createUrl(params);

                if (url != null) {
                    JSONObject result = get(url, null);

                    if (result != null) {
                        int nRet = ParseState.parseState(result);
                        if (nRet == 0) {
                            bRet = true;
                        }
                    }

                }
            }

        }

        return bRet;
    }
}
