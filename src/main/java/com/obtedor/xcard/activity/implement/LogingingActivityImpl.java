/*
 * Backs the login screen. It checks credentials online through UserDataControl, or offline against
 * the last login saved in UserPreferences. It also drives the follow-up work: syncing, starting
 * and stopping location updates, uploading device info, counting and syncing the user's cards, and
 * seeding the image cache with a bundled default template. One shared instance keeps the Context
 * from its first getInstance call and a MyCardDataControl fetched at that time; every other helper
 * is looked up per call. Each method returns false or 0, or does nothing, when the Context is
 * null.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.interfaces.LoginingActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.data.SyncDataControl;
import com.obtedor.xcard.data.TemplateDataControl;
import com.obtedor.xcard.data.UserDataControl;
import com.obtedor.xcard.http.CacheImpl;
import com.obtedor.xcard.http.InterfaceCache;
import com.obtedor.xcard.http.api.account.LoginDeviceInfoAPI;
import com.obtedor.xcard.ui.manager.MyLocationManager;
import com.obtedor.xcard.util.ExternalStorageUtil;
import com.obtedor.xcard.util.UserPreferences;

public class LogingingActivityImpl implements LoginingActivityInterface {
	private static LogingingActivityImpl mInstance = null;
	/**
	 * Id of the template whose image presetDefaultTemplate makes sure is cached. It pairs with the
	 * drawable in the next field, so the two must change together.
	 */
	private final int KHH_DEFAULT_TEMPLATE_ID = 42;
	private final int KHH_DEFAULT_TEMPLATE_RESOURCES_ID = R.drawable.template_42;
	private Context mContext = null;
	private MyCardDataControl mMyCardDataControl = null;
	
	private LogingingActivityImpl(Context context) {
		mContext = context;
		mMyCardDataControl = MyCardDataControl.getInstance(context);
	}

	public static LogingingActivityImpl getInstance(Context context) {
		// Unlike most other helpers here, a null Context still builds the instance. Because the
		// instance is kept, later calls with a real Context get that same instance back.
		if (mInstance == null) {
			mInstance = new LogingingActivityImpl(context);
		}

		return mInstance;
	}
	
	@Override
	public boolean LoginOnline(String type, String text, String pwd) {
		boolean isSuccessful = false;

		// All three strings are required; a missing one returns false without reaching the user
		// data layer.
		if (mContext == null || pwd == null || text == null || type == null) {
			return false;
		}

		UserDataControl userDataControl = UserDataControl.getInstance(mContext);
		if (userDataControl != null) {
			isSuccessful = userDataControl.login(type, text, pwd);
		}

		return isSuccessful;
	}

	@Override
	public boolean LoginOffline(String user, String pwd) {
		boolean isSuccessful = false;

		if (mContext == null || user == null || pwd == null) {
			return false;
		}

		UserPreferences userPreferences = UserPreferences.getInstance(mContext);
		if (userPreferences != null) {
			String preUser = userPreferences.GetLastLoginUser();
			String preUserID = userPreferences.GetLastLoginUserId();
			String prePwd = userPreferences.GetLastLoginPwd();

			// The typed user may match either the saved user name or the saved user id, and the
			// password must match the saved one exactly. A typed value equal to the saved id
			// passes even if it differs from the saved name. user and pwd are non-null here, so
			// null saved values simply fail the comparison.
			if ((user.equals(preUser) || user.equals(preUserID)) 
					&& pwd.equals(prePwd)) {
				isSuccessful = true;
			}
		}

		return isSuccessful;
	}

	@Override
	public int sync() {
		// 0 is also the result when there is no Context or no sync control, so callers cannot tell
		// that case from a status 0 returned by sync.
		int status = 0;
		
		if (mContext == null) {
			return status;
		}
		
		SyncDataControl syncDataControl = SyncDataControl.getInstance(mContext);
		if (syncDataControl != null) {
			status = syncDataControl.sync(false);
		}
		
		return status;
	}

	@Override
	public boolean startLocationService() {
		boolean isSuccessful = false;
		
		if (mContext == null) {
			return isSuccessful;
		}
		
		MyLocationManager myLocationManager = MyLocationManager.getInstance(mContext);
		if (myLocationManager != null) {
			isSuccessful = myLocationManager.startLocationService();
		}
		
		return isSuccessful;
	}

	@Override
	public boolean uploadDeviceInfo() {
		boolean isSuccessful = false;
		
		if (mContext == null) {
			return isSuccessful;
		}
		
		LoginDeviceInfoAPI loginDeviceInfoAPI = LoginDeviceInfoAPI.getInstance(mContext);
		if (loginDeviceInfoAPI != null) {
			isSuccessful = loginDeviceInfoAPI.upload();
		}
		
		return isSuccessful;
	}

	@Override
	public boolean stopLocationService() {
		boolean isSuccessful = false;
		
		if (mContext == null) {
			return isSuccessful;
		}
		
		MyLocationManager myLocationManager = MyLocationManager.getInstance(mContext);
		if (myLocationManager != null) {
			isSuccessful = myLocationManager.stopLocationService();
		}
		
		return isSuccessful;
	}

	@Override
	public int getMyCardCount() {
		int count = 0;
		
		if (mContext != null && mMyCardDataControl != null) {
			count = mMyCardDataControl.getMyCardCount();
		}
		
		return count;
	}

	@Override
	public void syncMyCard() {
		if (mContext != null && mMyCardDataControl != null) {
			mMyCardDataControl.syncCard();
		}
	}

	@Override
	public void presetDefaultTemplate() {
		if (mContext != null) {
			TemplateDataControl mTemplateDataControl =  TemplateDataControl.getInstance(mContext);
			if (mTemplateDataControl != null){
				InterfaceCache mCache = CacheImpl.getInstance(mContext);
				if (mCache != null) {
					// The cache is keyed by the template's URI from the template data. A null or
					// blank URI leaves nothing to key on, so nothing is stored.
					String uri = mTemplateDataControl.getTemplateUriById(KHH_DEFAULT_TEMPLATE_ID);
					if (uri != null && uri.trim().length() > 0) {
						String uriForCache = mCache.get(uri);
						
						// The bundled drawable is written out to external storage only when the
						// cache has no usable entry. An existing entry is left untouched, so
						// repeat calls do no extra writing.
						if (uriForCache == null || uriForCache.trim().length() <= 0) {
							ExternalStorageUtil externalStorageUtil = ExternalStorageUtil.getInstance();
							if (externalStorageUtil != null) {
								// The returned path becomes the cached value for the template URI.
								// A blank or null path is not cached, so the next call tries the
								// write again.
								uriForCache = externalStorageUtil.storeResToSDCard(mContext, KHH_DEFAULT_TEMPLATE_RESOURCES_ID, 0, 0);
								if (uriForCache != null && uriForCache.trim().length() > 0) {
									mCache.add(uri, uriForCache);
								}
							}
						}
					}
				}
			}
		}
	}
}
