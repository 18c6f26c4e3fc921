/*
 * Downloads the update APK from the URL that CheckApkVersion saved in UserPreferences and writes
 * it on a pool thread to a fixed file on external storage. Progress, success and failure are
 * reported as ApkBroadcastReceiver broadcasts. On success the file path is saved so InstallApk can
 * find it. cancel() sets a flag that the copy loop checks between chunks, and the flag is cleared
 * when a run ends.
 */
package com.obtedor.xcard.apk;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadApk {
	
	static DownloadApk mInstance = null;
	private Context mContext = null;
	private UserPreferences mUserPreferences = null;
	
	/**
	 * Read size per chunk; progress is recalculated, and possibly broadcast, once per chunk.
	 */
	private final int JHH_APK_DOWNLOAD_BUFLEN = 2048;
	/**
	 * Used only when the server sends no content length: each chunk adds 3, capped at 99, so
	 * progress never reaches 100 before the stream ends.
	 */
	private final int JHH_APK_DOWNLOAD_DEFALT_SETP_PROGRESS = 3;
	private final int JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS = 99;
	/**
	 * Checked between chunks. Once it is set, the loop stops and the run reports DOWNLOAD_FAIL.
	 */
	private boolean mIsCancel = false;
	
	public DownloadApk(Context context) {
		if (context != null) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext.getApplicationContext());
		}
	}
	
	public static DownloadApk getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new DownloadApk(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public void cancel() {
		mIsCancel = true;
	}
	
	/**
	 * Queues one download on KhhNetThreadPool and returns at once; results arrive only as
	 * broadcasts.
	 */
	public void download() {
		DownloadRunnable downloadRunnable = new DownloadRunnable();
		if (downloadRunnable != null) {
			KhhNetThreadPool.getInstance().runInThread(downloadRunnable);
		}
	}
	
	private class DownloadRunnable implements Runnable {

		@Override
		public void run() {	
			if (mUserPreferences != null && mContext != null) {
				String url = mUserPreferences.getVersionDownloadUrl();
				// When no URL is stored, nothing is broadcast, so receivers get neither OK nor
				// FAIL.
				if (url == null || url.length() <= 0) {
					return;
				}
				try {
					URL myurl = new URL(url);
					HttpURLConnection con = (HttpURLConnection) myurl.openConnection();
					if (con != null) {
						con.connect();
						// Returns -1 when the server sends no Content-Length, which switches
						// progress to fixed steps below.
						int iLen = con.getContentLength();
						InputStream iStream = con.getInputStream();
						if (!FileUtil.isSdCardExist()) {
							iStream.close();
							return;
						}
						
						File sdFile = new File("/sdcard/downloads/");
						if (sdFile == null) {
							iStream.close();
							return;
						}
						if (!sdFile.exists()) {
							if (!sdFile.mkdirs()) {
								iStream.close();
								return;
							}							
						}

						String filePath = "/sdcard/downloads/xcard.apk";
						File file = new File(filePath);
						if (file == null) {
							iStream.close();
							return;
						}
						// Any earlier download is removed so the new file starts empty.
						if (file.exists()) {
							 file.delete();
						}
						
						FileOutputStream fos = new FileOutputStream(file);
						if (fos == null) {
							iStream.close();
							return;
						}
						
						int iTot = 0;
						int message = 0;
						int nread = 0;
						
						byte[] buffer = new byte[JHH_APK_DOWNLOAD_BUFLEN];
						if (buffer != null) {
							while((nread = iStream.read(buffer)) > 0 && !mIsCancel) {
								
								iTot += nread;
								int preProgress = message;
								int progress = message;
								if (iLen > 0) {
									// Example: 5120 of 20480 bytes read gives (5120/20480)*100 =
									// 25.
									progress = (int) (((float) iTot / (float) iLen) * 100.0f);
									if (progress > 100) {
										progress = 100;
									}
								}
								else {
									// without a content length the progress advances by a fixed step
									progress += JHH_APK_DOWNLOAD_DEFALT_SETP_PROGRESS;
									if (progress >= JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS) {
										progress = JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS;
									}
								}
								message = progress;
								
								// A broadcast goes out only when the whole-number percentage
								// rises, so several 2048-byte chunks within the same percent send
								// a single broadcast.
								if (message > preProgress) {
									ApkBroadcastReceiver.sendBroadcastDownloadProgress(mContext,message);
								}
								
								fos.write(buffer, 0, nread);
							}
							
							fos.flush();
							fos.close();	
							iStream.close();
							// Success needs bytes read, no cancel, and either an unknown length or
							// a final percentage of at least 99. With a known length, 20000 of
							// 20480 bytes gives 97 and counts as failure.
							if (iTot > 0 && (iLen <= 0 || message >= JHH_APK_DOWNLOAD_DEFALT_MAX_PROGRESS) && !mIsCancel) {
								mUserPreferences.setVersionDownloadFilePath(filePath);
								ApkBroadcastReceiver.sendBroadcast(mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK);
							}
							else {
								ApkBroadcastReceiver.sendBroadcast(mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL);
							}
							
							// Cleared so that an old cancel() request does not stop a later
							// download().
							mIsCancel = false;
						}
						else {
							iStream.close();
							fos.close();
							return;
						}
					}
				}
				catch (Exception e) {
					Log.d("XCard Project", "DownloadApkk.java,DownloadRunnable()," + "exception occur:" + e.getLocalizedMessage());
					e.printStackTrace();
					// Any network or file error, including a malformed URL, clears the cancel flag
					// and ends in DOWNLOAD_FAIL.
					mIsCancel = false;
					ApkBroadcastReceiver.sendBroadcast(mContext, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL);
				}				
			}
		}		
	}		
}
