/*
 * Starts the system installer for the APK that DownloadApk saved. It first confirms the APK has
 * the same package name and signing certificates as the running app, and backs up the database
 * with DBBackup. One shared instance keeps the Context and UserPreferences.
 */
package com.obtedor.xcard.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.Arrays;

public class InstallApk {

	private static InstallApk mInstance = null;
	private Context mContext = null;
	private UserPreferences mUserPreferences = null;
	
	public InstallApk(Context context) {
		if (context != null) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext.getApplicationContext());
		}
	}

	public static InstallApk getInstance(Context context) {
		if (mInstance == null && context != null) {
			// Unlike the other apk singletons, this stores the Context exactly as it is passed, so
			// the first caller's Context is the one kept.
			mInstance = new InstallApk(context);
		}
		return mInstance;
	}
	
	public boolean install() {
		boolean result = false;
		if (mUserPreferences != null && mContext != null) {
			String path = mUserPreferences.getVersionDownloadFilePath();
			// The checks run in order, so signatures are compared only for a stored path that
			// exists.
			if (path != null && path.length() > 0 && FileUtil.isFileExist(path) && isSignedAsInstalledApp(path)) {
				Intent intent = SystemIntentsUtil.getInstallApkIntent(path);
				if (intent != null) {
					try {
						// The installer starts only if the database backup succeeded; a failed
						// backup returns false without installing.
						boolean backup = DBBackup.backup();
						if (backup) {
							mContext.startActivity(intent);	
							result = true;
						}						
					}
					catch (Exception e) {
						Log.d("XCard Project", "InstallApk.java, install()," + "exception occur:" + e.getLocalizedMessage());
						e.printStackTrace();
					}										
				}
			}
		}

		return result;
	}	

	private boolean isSignedAsInstalledApp(String path) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// A null package info or signature array, an empty archive signature list, or a
			// different package name rejects the file.
			if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
					|| archive.signatures.length == 0 || !packageName.equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals compares the signature arrays element by element, so both must list
			// the same certificates in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		}
		catch (Exception e) {
			Log.d("XCard Project", "InstallApk.java, isSignedAsInstalledApp()," + "exception occur:" + e.getLocalizedMessage());
			return false;
		}
	}
}
