/*
 * Sends cards over the network in two ways: sendCardByMobile runs the mobile send request on the
 * caller's thread, while startExchangeCardRunnable starts a new thread whose BumpExchangeRunnable
 * calls exchangeCardByShake. That method reads the stored longitude, latitude and GPS flag from
 * UserPreferences, issues the shake exchange request and broadcasts the returned request id
 * through NetServiceBroadcastReceiver. Both API objects are created on first use and kept in the
 * single instance, which holds the application context.
 */
package com.obtedor.xcard.ui.manager;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.api.card.ExchangeCardByShakingAPI;
import com.obtedor.xcard.http.api.card.SendCardByMobileAPI;
import com.obtedor.xcard.service.NetServiceBroadcastReceiver;
import com.obtedor.xcard.util.UserPreferences;

public class MyExchangeManager {

	protected MyExchangeManager(Context context) {
		
		if (context != null) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext);
		}
	}
	
	/**
	 * Returns null while no instance exists and the context is null.
	 */
	public static MyExchangeManager getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MyExchangeManager(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	public boolean sendCardByMobile(String mobile, int cardID, int version) {
		
		boolean mResult = false;
		
		// A card id or version of zero passes; negatives or an empty number return false.
		if (mobile != null && mobile.length() > 0
				&& cardID >= 0 && version >= 0) {
			
			//method 1
			if (sendApi == null) {
				sendApi = new SendCardByMobileAPI(mContext);
				
				if (sendApi == null){
					return mResult;
				}
			}
			
			mResult = sendApi.sendCard(mobile,
					cardID, version);
		}
		
		return mResult;
	}
	
	/**
	 * start thread to wait for bump exchange card
	 */
	public void startExchangeCardRunnable(CardModel mCardModel, int outerId)
	{
		Log.d("BumpExchangeCard","function doBumpExchange start thread time: "+System.currentTimeMillis());
		
		if (mCardModel != null && outerId >= 0)
		{
			BumpExchangeRunnable mRunnable = new BumpExchangeRunnable();
			
			if (mRunnable != null) {
				mRunnable.setParams(mCardModel, outerId);
				Thread mThread = new Thread(mRunnable);
				
				if (mThread != null) {
					mThread.start();
				}
			}
		}
	}
	
	private void exchangeCardByShake(CardModel mCardModel, int outerId) {
		
		if (mCardModel != null && outerId >= 0)
		{
			//do bump
			if (exchangeApi == null) {
				exchangeApi = new ExchangeCardByShakingAPI(mContext);
				
				if (exchangeApi == null) {
					return;
				}
			}
			
			
			if (mUserPreferences != null) {
			// Coordinates are sent as their String.valueOf text, e.g. 116.4 becomes "116.4", along
			// with the 15000 wait value.
			int exchangeRequestId = exchangeApi.exchangeCard(String.valueOf(mUserPreferences.getLongitude()),
					String.valueOf(mUserPreferences.getLatitude()),
					mCardModel.mId, mCardModel.mVersion, 
					outerId, EXCHANGE_CARD_BY_SHAKE_WAIT_TIME,
					mUserPreferences.getIsLocationFromGPS());
			
			NetServiceBroadcastReceiver.sendBroadcast(mContext,exchangeRequestId);
			}
		}
	}
	

	
	private class BumpExchangeRunnable implements Runnable
	{
        private CardModel mCardModel = null;
        private int id = -1;

        public BumpExchangeRunnable()
        {

        }

        /**
         * Must be called before the thread starts; otherwise run passes a null card and id -1, and
         * exchangeCardByShake does nothing.
         */
        public void setParams(CardModel mCardModel, int outerId)
        {
        	this.mCardModel = mCardModel;
            this.id = outerId;
        }

		public void run()
		{
			//do bump
			exchangeCardByShake(mCardModel, id);
		}
	}

	/**
	 * 15 * 1000 = 15000, passed to the exchange request as its wait value.
	 */
	private static final int EXCHANGE_CARD_BY_SHAKE_WAIT_TIME = 15*1000;
	public static final int JHH_BUMP_EXCHANGE_OPERATE_WAITING_TIME = 15*1000;
	
	private static MyExchangeManager mInstance = null;
	
	private Context mContext = null;
	private SendCardByMobileAPI sendApi = null;
	private ExchangeCardByShakingAPI exchangeApi = null;
	private UserPreferences mUserPreferences = null;


	
}
