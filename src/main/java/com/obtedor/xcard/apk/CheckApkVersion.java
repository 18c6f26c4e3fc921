/*
 * Checks on a pool thread whether a newer APK exists, records the result and download details in
 * UserPreferences, and broadcasts the outcome through ApkBroadcastReceiver. One shared instance,
 * built on the application Context, is used. checkNewVersion() starts a run unless one is already
 * in progress.
 */
package com.obtedor.xcard.apk;

import android.content.Context;

import com.obtedor.xcard.http.api.apk.ApkAPI;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;

public class CheckApkVersion {
	
	static CheckApkVersion mInstance = null;
	private UserPreferences mUserPreferences = null;
	private Context mContext = null;
	/**
	 * The worker sets this for the whole run, so a second checkNewVersion() call made meanwhile is
	 * ignored.
	 */
	private boolean mIsChecking = false;
	/**
	 * When false, an up-to-date result is also broadcast as THE_NEWEST_VERSION and the flag is
	 * then reset to true, so only the next check after setIsHomeCheck(false) reports it.
	 */
	private boolean mIsHomeCheck = true;
	
	private class VersionRunnable implements Runnable {
		@Override
		public void run() {
			mIsChecking = true;
			if (mUserPreferences != null && mContext != null) {
				ApkAPI api = ApkAPI.getInstance(mContext);
				if (api == null) {
					mIsChecking = false;
				}
				else {
					// For a new version, the message and URI are stored for DownloadApk before the
					// broadcast goes out, so receivers can read them from preferences.
					if (api.isNeedUpdate()) {
						mUserPreferences.setIsNeedUpdateVersion(true);
						mUserPreferences.setVersionModifyInfo(api.getMessage());
						mUserPreferences.setVersionDownloadUrl(api.getUri());
						ApkBroadcastReceiver.sendBroadcast(mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_NEW_VERSION_TO_UPDATE);
					}
					else {
						mUserPreferences.setIsNeedUpdateVersion(false);
						
						if (!mIsHomeCheck) {
							ApkBroadcastReceiver.sendBroadcast(mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_THE_NEWEST_VERSION);
							mIsHomeCheck = true;
						}						
					}
					mIsChecking = false;
				}				
			}
			else {
				mIsChecking = false;
			}
		}
	} 
	
	public CheckApkVersion(Context context) {
		if (context != null) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext.getApplicationContext());
		}
	}
	
	public static CheckApkVersion getInstance(Context context) {
		if (mInstance == null && context != null) {
			// Storing the application Context keeps the singleton from holding an Activity.
			mInstance = new CheckApkVersion(context.getApplicationContext());
		}		
		return mInstance;
	}
	
	public void checkNewVersion() {
		if (!mIsChecking) {
			VersionRunnable versionRunnable = new VersionRunnable();
			if (versionRunnable != null) {
				KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
				if (threadPool != null) {
					threadPool.runInThread(versionRunnable);
				}
			}
		}		
	}
	
	public boolean getIsHomeCheck() {
		return mIsHomeCheck;
	}
	
	public void setIsHomeCheck(boolean isHomeCheck) {
		mIsHomeCheck = isHomeCheck;
	}
}
