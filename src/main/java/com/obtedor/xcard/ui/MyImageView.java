/*
 * Shows an image from a local file path or a URL. setImageURI stores the address in mUrl and shows
 * an existing file at once. Otherwise it fetches the image on a pool thread, and the download
 * callback posts referesh to the main thread through mHandler. referesh shows a bitmap only when
 * its address still matches mUrl, so results for an earlier address are dropped. A timer polls the
 * cache every two seconds, requests the download again after some ticks and finally gives up and
 * hides the progress bar. The timer fields, mCount and isRefrshed are touched from both the timer
 * thread and the main thread.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtedor.xcard.activity.MyCardsActivity;
import com.obtedor.xcard.http.CacheImpl;
import com.obtedor.xcard.http.HttpNormalImage;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.obtedor.xcard.http.InterfaceCache;
import com.ralbera.middleware.cache.ImageCache;
import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 异步显示图像。没有回调机制，自动调用。
 */
public class MyImageView extends ImageView {
	
	/**
	 * In milliseconds, used as both the first delay and the period of the refresh timer.
	 */
	private final int                KHH_REFRESH_IMAGE_TIME= 2000;
	
	private Handler                  mHandler              = new Handler();
	private String                   mUrl                  = null;
	/**
	 * Set after a bitmap is shown and never reset here, so after the first success no timer is
	 * started again.
	 */
	private boolean                  isRefrshed            = false;
	private boolean                  isHide                = false;
	/**
	 * When true, referesh updates the image only while the view is hidden; a successful refresh
	 * clears it.
	 */
	private boolean                  isNotRefreshAtShowing = false;
	private Timer                    mRefreshTimer         = null;
	private TimerTask                mRefreshTimerTask     = null;
	private boolean                  mIsNeedStartTimer     = true;
	private int                      mCount                = 0;
	private View                     mProgressBar          = null;
	private Context                  mContext              = null;
	private boolean                  mIsShowNetTips        = true;
	
	public MyImageView(Context context) {
		
		super(context);
		
		mContext = context;
		
		return;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		mContext = context;
		
		return;		
	}
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		mContext = context;
		
		return;		
	}
	
	/**
	 * 异步显示图像。没有回调机制，自动调用。
	 * @param uri 图像地址，为null时清除当前地址。
	 */
	@Override
	public void setImageURI(Uri uri) {		
		
		// A null address makes later download results fail the check in referesh, and the polling
		// task stops at its next tick.
		if (null == uri) {
			
			mUrl = null;
			invalidate();
			return;
		}
		
		mUrl = uri.toString();
		Log.d("XCard Project", "setImageURI(),url:" + mUrl);

		//加载图像
		if (isLocalPath()){
			Log.d("XCard Project", "setImageURI(),local faile");

			// The address is the file path itself, so it is passed as both the url and the image
			// path.
			referesh(mUrl,mUrl);
		} else {

			downloadImage(uri.toString());
			// The timer is started only for remote addresses, and initRefreshTimer ignores the
			// call while a timer exists or an image was already shown.
			if (mIsNeedStartTimer) {

				initRefreshTimer();
			}
		}
	}

	private boolean isLocalPath(){
		boolean ret = false;
		try{
			File file = new File(mUrl);
			// If the check throws, the method returns false and the address is treated as a URL.
			if(file!=null&&file.exists()){
				ret = true;
			}
		}catch (Exception exception){
			exception.printStackTrace();
			Log.e("MyImageView",exception.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * 异步显示图像。没有回调机制，自动调用。
	 * @param uri 图像地址
	 * @param isClearPreview boolean是否先清除上次显示的图像
	 */
	public void setImageURI(Uri uri, boolean isClearPreview) {

		if (isClearPreview) {
			
			setImageBitmap(null); //先清除上次显示的图像
		}
		
		setImageURI(uri);
		
		return;
	}

	public void setImageURI(Uri uri, View progressBar) {
		
		mProgressBar = progressBar;
		setImageURI(uri);
		
		return;
	}
	
	/**
	 * 下载图像。异步机制。
	 */
	private void downloadImage(final String url) {

		final HttpNormalImage imageDownload = HttpNormalImage.getInstance(this.getContext());
		if (null != imageDownload) {

			Log.d("XCard Project", "downloadImage(),url:" + url);
			
			//这里调用callback是在工作线程中。
			KhhThreadPool.getInstance().runInThread(new Runnable() {

				@Override
				public void run() {
			imageDownload.get(url, imageDownload.new CallBack() {

				/**
				 * 图像下载完毕。
				 * @param url String
				 * @param imgPath String
				 */
				public void downloadOk(final String url, final String imgPath) {

					// mHandler was created together with the view, so posting moves referesh onto
					// the thread that owns it.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {

							referesh(url, imgPath);
						}
					});
					
					return;
				}
			}, null);
				}
			});
		}
	}
	
	/**
	 * 刷新图像
	 */
	private void referesh(String url, String imgPath) {

		// A missing url, path or current address makes the call a no-op.
		if ((null != imgPath) && (null != url) && (null != mUrl)) {
			
			// While the view is visible and refreshing at showing is off, the update waits for a
			// later call made while the view is hidden.
			if (!isHide && isNotRefreshAtShowing) {

				return;
			}
			
			Log.d("XCard Project", "referesh(),url:" + url + "    imagePath:" + imgPath);
			
			if (mUrl.equalsIgnoreCase(url)) {
				
				ImageCache imageCache = ImageCache.getInstance();
				if (null == imageCache) {
					
					return;
				} 
				
				ViewGroup.LayoutParams params = this.getLayoutParams();
				if (null == params) {
					
					return;
				}

				// The bitmap is requested at the layout width and height, so a view without layout
				// params never shows a result.
				Bitmap bitmap = imageCache.getImageFromCache(imgPath, params.width, params.height);
				if (null == bitmap) {
					
					Log.e("XCard Project", "referesh(),bitmap not exist");
					return;
				}

				Log.d("XCard Project", "referesh(),bitmap ok");
				this.setScaleType(ScaleType.FIT_XY);
				this.setImageBitmap(bitmap);
				isRefrshed = true;
				this.invalidate();
				// A shown image ends polling.
				clearTimerAndTask();
				
				if ((null != mProgressBar) && (View.VISIBLE == mProgressBar.getVisibility())) {
					
					mProgressBar.setVisibility(View.GONE);
				}
				
				isNotRefreshAtShowing = false;				
			} else {
				Log.e("XCard Project", "referesh(),url not equal");
			}
		}
	}

	public boolean getRefreshedFlag(){
		return isRefrshed;
	}
	
	/**
	 * 设置是否显示超时。
	 */
	public void setmIsShowNetTips(boolean isShowNetTips){
		this.mIsShowNetTips = isShowNetTips;
	}

	private void initRefreshTimer() {
		
		// Prevents a second timer from running alongside the first.
		if (isRefrshed || (null != mRefreshTimer) || (null != mRefreshTimerTask)) {
			
			return;
		}
        
		mRefreshTimer = new Timer();
		if (mRefreshTimer != null) {

			mRefreshTimerTask = new TimerTask() {

				@Override
				public void run() {
					
					if (isRefrshed) {
						
						clearTimerAndTask();
						return;
					}


					
					if (null == mUrl) {
						
						clearTimerAndTask();
					} else if (mUrl.trim().length() <= 0) {
						
						clearTimerAndTask();
					} 

					else {
						
						// 第5次重新加载，第9次停止并隐藏进度条
						boolean finished = checkImageIsDownLoadFinish();
						// If the file is cached but the posted refresh did not show it, for
						// example because there were no layout params yet, each tick checks again
						// and posts another refresh. The counter still advances, and when it
						// reaches 9 polling stops.
						if (finished && (9 <= ++mCount)) {
							mCount = 0;
							clearTimerAndTask();
						} else if (!finished) {
							// Every tick counts. Tick 5 (about 10 s) requests the
							// download again, and tick 9 (about 18 s) stops the timer and hides
							// the progress bar on the main thread.
							mCount++;
							if (5 == mCount) {
								// The timer fields are still set, so initRefreshTimer returns
								// early and the running timer keeps counting.
								setImageURI(Uri.parse(mUrl));
							} else if (9 == mCount) {
								mCount = 0;
								clearTimerAndTask();
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {

										if ((null != mProgressBar) && (View.VISIBLE == mProgressBar.getVisibility())) {
											
											mProgressBar.setVisibility(GONE);
											if (mContext instanceof MyCardsActivity) {
											
												MyCardsActivity activity = (MyCardsActivity)mContext;
												// When the host is MyCardsActivity, its MyRunnable
												// is also posted to the activity's handler.
												activity.getHandler().post(activity.new MyRunnable());
											}								
										}
									}
								});
							}
						}
					}					
				}

			};
			
			mRefreshTimer.scheduleAtFixedRate(mRefreshTimerTask, KHH_REFRESH_IMAGE_TIME, KHH_REFRESH_IMAGE_TIME);
		}
	}

	/**
	 * Synchronized because both the timer thread and the main thread call it. Cancelling the task
	 * stops further runs, then purge and cancel release the Timer's thread.
	 */
	private synchronized void clearTimerAndTask() {
		
		if (null != mRefreshTimerTask) {
			
			mRefreshTimerTask.cancel();
			mRefreshTimerTask = null;
		}
		
		if (null != mRefreshTimer) {
			
			mRefreshTimer.purge();
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}	
	
	/**
	 * Returns true only when the cache maps mUrl to an existing file. In that case it also posts
	 * referesh with that path, so each true result queues one refresh attempt.
	 */
	private boolean checkImageIsDownLoadFinish() {
		
		boolean rc = false;
		
		if (null == mUrl) {
			return rc;
		} else if (mUrl.trim().length() <= 0) {
			return rc;
		}
		
		Context context = getContext();
		if (null == context) {
			
			return rc;
		}
		
		InterfaceCache cacheImage = CacheImpl.getInstance(context);
		if (null == cacheImage) {
			
			return rc;
		}
		
		String imgPath = cacheImage.get(mUrl);
		if (null == imgPath) {
			
			return rc;
		}
		
		if (!FileUtil.isFileExist(imgPath)) {
			
			return rc;
		}
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {

				// mUrl is read when this runs on the main thread, not when the path was looked up.
				referesh(mUrl, imgPath);
			}
		});
		
		rc = true;
		
		return rc;
	}

	/**
	 * 设置是否需要启动计时作业
	 */
	public void setNeedStartTimer(boolean isStart) {
		
		mIsNeedStartTimer = isStart;
	}
	
	public void setNotRefreshAtShowing(boolean isRefresh) {
	
		isNotRefreshAtShowing = isRefresh;
	}

	@Override
	public void setVisibility(int visibility) {

		// Becoming visible only redraws an image already shown and does not trigger loading.
		if (View.VISIBLE == visibility) {
			
			isHide = false;
			if (isRefrshed) {
			
				this.invalidate();
			}
		} else {
		
			isHide = true;
		
			// Hiding a view that has no image yet, with refreshing at showing off, checks the
			// cache so that the posted refresh can apply while hidden.
			if (!isRefrshed) {
				
				if (isNotRefreshAtShowing) {
					
					checkImageIsDownLoadFinish();
				}
			}
		}
		
		super.setVisibility(visibility);
	}	
}
