/*
 * Fetches the card ids listed under allCardIdList for the
 * groupVisibleService.getGroupUserIdByGroupId call and turns each id into a FriendModel appended
 * to the caller's list. getFriendList sends a GET with no URL or body parameters and checks the
 * status with ParseState. The shared ParseFriend parser then pulls out the ids. Each model is
 * stamped with the fixed group id and with the last logged-in user id from the inherited
 * preferences.
 */
package com.obtedor.xcard.http.group;

import android.content.Context;

import com.obtedor.xcard.database.model.FriendModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseFriend;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetFriendsAPI extends MyBaseHttpRestApi {
	private static GetFriendsAPI mInstance = null;
	private ParseFriend mParser  = null;
	/**
	 * Group id written into every FriendModel built here.
	 */
	final private int KHH_FRIEND_GROUP_ID = 1;
	
	public static GetFriendsAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetFriendsAPI(context.getApplicationContext());
		}
		return mInstance;
	}

	public GetFriendsAPI(Context context) {
		super(context);
		mParser = ParseFriend.getInstance();
	}

	@Override
	protected String getMethod() {
		return "groupVisibleService.getGroupUserIdByGroupId";
	}
	
	/**
	 * Appends to friendList rather than replacing its contents. Returns false if the parser, the
	 * preferences or the list is null, if no URL is built, if no response arrives, or if the
	 * status is non-zero.
	 */
	public boolean getFriendList(List<FriendModel> friendList)
	{
		boolean isSuccess = false;
		JSONObject retJsonObj  = null;
		
		if(null != mParser && null != mUserPreferences && null != friendList)
		{
			//1:URL Param
			TreeMap<String, String> paramsOfURL = new TreeMap<String, String>();
			String uri  = createUrl(paramsOfURL);
			if(null != uri)
			{
				//2: Get
				retJsonObj = get(uri, null);
				
				if(null != retJsonObj)
				{
					int nErrCode = ParseState.parseState(retJsonObj);
					if(nErrCode == 0)
					{
						//Get friend id list
						List<Integer> retList = mParser.getFriendList(retJsonObj);
						// A successful status with no ids still returns true and leaves the list
						// unchanged.
						if(null != retList && retList.size() > 0)
						{
							//Get user id
							int userId = mUserPreferences.GetLastLoginRealUserId();
							int nCnt = retList.size();
							for(int i = 0; i < nCnt; i++)
							{
								FriendModel relation = new FriendModel();
								if(null != relation)
								{
									relation.mCardID = retList.get(i);
									relation.mGroupId = KHH_FRIEND_GROUP_ID;
									relation.mUserID  = userId;
									friendList.add(relation);
								}
							}
						}
						
						isSuccess = true;
					}
				}
			 }			
		}
		
		return isSuccess;
	}
}
