/*
 * Pulls templates, the user's own cards, private cards and the default slide URL from the server
 * in one SyncAllAPI call and writes them locally. sync reads the "khh_sync_all" time stamp, asks
 * the server for changes since then, and applies each part in a fixed order inside a
 * TimeStampDBManager transaction, stopping at the first part that fails. After that transaction
 * ends, it checks whether received contact cards were ever synced and, if not, hands off to
 * ReceiveCardDataControl. Only that received-card count is returned; the other parts add nothing
 * to it.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.database.manager.CardDBManager;
import com.obtedor.xcard.database.manager.ContactCardDBManager;
import com.obtedor.xcard.database.manager.MyCardDBManager;
import com.obtedor.xcard.database.manager.PrivateCardDBManager;
import com.obtedor.xcard.database.manager.TemplateDBManager;
import com.obtedor.xcard.database.manager.TimeStampDBManager;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.http.api.card.SyncAllAPI;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;

public class SyncDataControl {
	private static SyncDataControl mInstance = null;

	private Context 				mContext = null;
	private UserPreferences 		mUserPreferences = null;

	private CardDBManager 			mCardDBManager = null;
	private MyCardDBManager 		mMyCardDBManager = null;
	private ContactCardDBManager 	mContactCardDBManager = null;
	private PrivateCardDBManager 	mPrivateCardDBManager = null;
	private TemplateDBManager 		mTemplateDBManager = null;
	private TimeStampDBManager 		mTimeStampDBManager = null;

	private ReceiveCardDataControl	mReceiveCardDataControl = null;

	private SyncAllAPI 				mSyncAllAPI = null;

	/**
	 * Key under which TimeStampDBManager stores the time of the last full sync.
	 */
	private final String KHH_SYNC_ALL_TABLE_NAME = "khh_sync_all";

	/**
	 * With a null context every field stays null, and sync then returns 0 at its first check.
	 */
	private SyncDataControl(Context context) {
		if (context != null) {
			mContext				= context;
			mUserPreferences 		= UserPreferences.getInstance(context);

			mCardDBManager 			= CardDBManager.getInstance(context);
			mMyCardDBManager 		= MyCardDBManager.getMyCardInstance(context);
			mContactCardDBManager 	= ContactCardDBManager.getContactCardInstance(context);
			mPrivateCardDBManager 	= PrivateCardDBManager.getPrivateInstance(context);
			mTemplateDBManager 		= TemplateDBManager.getInstance(context);
			mTimeStampDBManager 	= TimeStampDBManager.getInstance(context);

			mSyncAllAPI 			= SyncAllAPI.getInstance(context);

			mReceiveCardDataControl = ReceiveCardDataControl.getInstance(context);
		}
	}

	/**
	 * Builds the instance from context.getApplicationContext(), so context must be non-null on the
	 * first call; later calls ignore the argument.
	 */
	public static SyncDataControl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SyncDataControl(context.getApplicationContext());
		}
		return mInstance;
	} 

	public int sync(boolean isSendBroadcast) {
		// 与服务端同步除接收水函之外的所有数据.
		// 包括 模板，我的名片，私有名片，默认幻灯片地址
		
		if (	mContext 					== null
			|| 	mTimeStampDBManager 		== null
			|| 	mSyncAllAPI 				== null
			|| 	mCardDBManager 				== null
			|| 	mContactCardDBManager 		== null
			|| 	mPrivateCardDBManager 		== null
			|| 	mTemplateDBManager 			== null
			||	mMyCardDBManager 			== null
			||	mReceiveCardDataControl 	== null) {
			return 0;
		}

		// Set before any network or database work, and not changed again by this method on any
		// return path.
		MainWindowActivity.mIsSyncing = true;

		int nSyncCounts = 0;
		String lastUpdateDateStr = mTimeStampDBManager.getTimeStamps(KHH_SYNC_ALL_TABLE_NAME);
		SyncAllAPI.Result result = mSyncAllAPI.sync(lastUpdateDateStr);
		if (result == null) {
			// A null result returns before the transaction begins, so nothing local changes.
			return 0;
		}

		mTimeStampDBManager.beginTransaction();

		// The new sync time is the first write in the transaction, before the parts it covers; the
		// failure paths below end the transaction without marking it successful.
		if (result.mSyncTime != null && result.mSyncTime.length() > 0) {
			mTimeStampDBManager.updateTimeStamp(KHH_SYNC_ALL_TABLE_NAME, result.mSyncTime);
		}

		// The order is templates, my cards, private cards, then slide URL; any false returns 0 at
		// once and skips the remaining parts and the received-card step.
		boolean isSuccess = mTemplateDBManager.syncTemplats(result.mTemplateList);
		if (!isSuccess) {
			mTimeStampDBManager.endTransaction();
			return 0;
		}

		isSuccess = mMyCardDBManager.syncCards(result.mMyCardList);
		if (!isSuccess) {
			mTimeStampDBManager.endTransaction();
			return 0;
		}

		isSuccess = mPrivateCardDBManager.syncCards(result.mPrivateCardList);
		if (!isSuccess) {
			mTimeStampDBManager.endTransaction();
			return 0;
		}

		isSuccess = updateDefaultSlideUrls(result.mDefaultSlideUrlList);
		if (!isSuccess) {
			mTimeStampDBManager.endTransaction();
			return 0;
		}

		mTimeStampDBManager.setTransactionSuccessful();
		mTimeStampDBManager.endTransaction();

		// 如果是第一次登陆，要从服务器同步接收到水函
		String lastUpdateDateStr1 = mTimeStampDBManager.getTimeStamps("contact_card");
		if (lastUpdateDateStr1 == null || "".equals(lastUpdateDateStr1)) {
			nSyncCounts = mReceiveCardDataControl.syncContactCard(isSendBroadcast, false,ReceiveCardDataControl.updateNumber);
		}

		return nSyncCounts;
	}

	/**
	 * A null or empty list counts as success, since there is nothing to change; otherwise only the
	 * first entry is used, and a null first entry returns false, which aborts sync.
	 */
	private boolean updateDefaultSlideUrls(List<CardSlideModel> slideList) {
		if (slideList == null || slideList.size() <= 0) {
			return true;
		}

		boolean isSucess = false;

		CardSlideModel slide = slideList.get(0);
		if (slide != null) {
			mUserPreferences.SetDefaultCardSlideUrl(slide.mUrl);
			isSucess = true;
		}
		return isSucess;
	}
}
