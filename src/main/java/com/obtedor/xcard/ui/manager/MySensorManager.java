/*
 * Listens for accelerometer changes and broadcasts code 100 through NetServiceBroadcastReceiver on
 * each change reported by SensorUtil. startSensorRunnable posts the registration to a Handler
 * bound to the constructing thread's looper, and stop removes pending posts and unregisters the
 * listener.
 */
package com.obtedor.xcard.ui.manager;

import android.content.Context;
import android.os.Handler;

import com.obtedor.xcard.service.NetServiceBroadcastReceiver;
import com.ralbera.middleware.util.SensorUtil;

import java.util.Objects;

public class MySensorManager {
	
	public MySensorManager(Context context) {
		mContext = context;
		mSensorUtil = new SensorUtil(context);
		// new Handler() needs a Looper on the constructing thread, so this object must be built on
		// such a thread, such as the main thread.
		mHandler = new Handler();
	}
	
	public void startSensorRunnable(){
		Runnable mRunnable = new AccelerometerSensorRunnable();
		
		if (mRunnable != null) {
			mHandler.post(mRunnable);
		}
		
	}
	
	public void stop(){
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		
		if (mSensorUtil != null)
		{
			mSensorUtil.unRegisterListener();
		}
	}
	
	private class AccelerometerSensorRunnable implements Runnable {

		
		public void run() {
			
			if (mSensorUtil != null) {
				mSensorUtil.doAccelerometerSensorChanged(
						Objects.requireNonNull(mSensorUtil).
				new SensorCallback() {
							
							public void runAccelerometerSensorChanged() {
								NetServiceBroadcastReceiver.sendBroadcast(mContext, 
										100 
										);
							}
						});
			}
		}
		
	}
	
	private Handler mHandler = null;
	private Context mContext = null;
	private SensorUtil mSensorUtil = null;
}
