/*
 * Detects shakes from the accelerometer and forwards each one to a caller's callback. The
 * constructor fetches the SensorManager, doAccelerometerSensorChanged registers a single listener
 * that tests each reading's magnitude, and unRegisterListener stops it. The listener stays
 * registered until that call, so callers pair the two.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 功能描述：传感器工具，监听加速度传感器的摇动
 */
public class SensorUtil
{
	// A shake is an acceleration magnitude above 15 m/s^2; at rest it is gravity, about 9.8.
	private static final float KHH_SENSOR_SHAKE_THRESHOLD = 15.0f;

	private SensorManager mSensorManager = null;
	private SensorEventListener mListener = null;

	/**
	 * A non-static inner class, so each subclass instance needs an enclosing SensorUtil, as in
	 * util.new SensorCallback() { ... }.
	 */
	public abstract class SensorCallback
	{
		public abstract void runAccelerometerSensorChanged();
	}

	public SensorUtil(Context context)
	{
		if(null != context)
		{
			mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
	}

	/**
	 * Listens to the accelerometer, replacing an earlier listener, and calls callback on every
	 * reading that is a shake. Nothing happens without an accelerometer.
	 */
	public void doAccelerometerSensorChanged(final SensorCallback callback)
	{
		if(null == mSensorManager || null == callback)
		{
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if(null == sensor)
		{
			return;
		}
		// Dropping the earlier listener first keeps at most one registered, so repeated calls do
		// not fire the callback twice.
		unRegisterListener();
		mListener = new SensorEventListener()
		{
			public void onSensorChanged(SensorEvent event)
			{
				if(null == event || null == event.values || event.values.length < 3)
				{
					return;
				}
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// A phone lying still reads about (0, 0, 9.8), which gives 9.8 and no shake; (12,
				// 0, 9.8) gives about 15.5, which fires.
				if(Math.sqrt(x * x + y * y + z * z) > KHH_SENSOR_SHAKE_THRESHOLD)
				{
					callback.runAccelerometerSensorChanged();
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};
		mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unRegisterListener()
	{
		if(null != mSensorManager && null != mListener)
		{
			mSensorManager.unregisterListener(mListener);
		}
		mListener = null;
	}
}
