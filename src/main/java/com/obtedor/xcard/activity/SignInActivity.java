/*
 * Shows a sign-in screen with two rows, an address built from the saved location preferences and
 * the current time, and submits a sign-in for the card id taken from the starting intent. The
 * refresh button starts MyLocationManager and shows a spinner; when handleBroadcast gets message
 * 20 the spinner is hidden and both rows are rebuilt from fresh preferences. Sign-in runs on a
 * KhhThreadPool thread through SignInRunnable, which closes the progress dialog and calls
 * signInSuccess or signInFailed. Those post a toast on mHandler, unless the user pressed back on
 * the dialog, which sets mThreadIsStop so the next result is silently dropped. The broadcast
 * receiver lives only between onResume and onPause.
 */
package com.obtedor.xcard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.SignInImpl;
import com.obtedor.xcard.activity.interfaces.SignInInterface;
import com.obtedor.xcard.ui.EditItemSignIn;
import com.obtedor.xcard.ui.broadcast.SignInBroadCastReceiver;
import com.obtedor.xcard.ui.manager.MyLocationManager;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UiWidgetUtil;
import com.ralbera.middleware.threads.KhhThreadPool;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class SignInActivity extends XCardBaseActivity {
	public static final String CARD_ID_KEY_FOR_INTENT = "card_id_key_for_intent";
	
	/**
	 * Set to -1 when the intent lacks the extra; stays at the field default of 0 if there is no
	 * intent at all.
	 */
	private int cardId; // current card id
	private EditItemSignIn mEditLocation = null;
	private EditItemSignIn mEditItemTime = null;
	private ProgressBar mProgressBar = null;
	private Button mRefreshButton = null;
	private SignInBroadCastReceiver mReceiver = null;
	private String detailAddress = null;
	private Context mContext = null;
	/**
	 * Replaced on each doSignIn; the worker thread reads it to cancel whichever dialog is current.
	 */
	private ProgressDialog mProgressDialog = null;
	private final int KHH_LOGIN_EDIT_LINE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		
		mContext = this;
		initElement();
	}
	
	/**
	 * Order matters: the intent must be read before any sign-in can use cardId, and
	 * initRefreshButton must run before the progress bar methods touch mRefreshButton.
	 */
	private void initElement() {                       
		getInfoFormIntent();
		initCancelButton();
		initSignButton();
		initSignInfos();
		initRefreshButton();
		initProgressBar();
	}
	
	private void getInfoFormIntent() {
		Intent it = getIntent();
		if (null != it) {
			cardId = it.getIntExtra(CARD_ID_KEY_FOR_INTENT, -1);
		}
	}
	
	private void initSignInfos() {
		// Must run before the address row is built so that detailAddress is already filled when
		// updateSignInLocation reads it.
		getUserInfos();
		
		LinearLayout editContainer = (LinearLayout)findViewById(R.id.sign_in_activity_edit_linearLayout);
		if (null != editContainer) {
			// Every row is inserted at index 0, so the last one added ends on top: the visual
			// order is time, separator line, address.
			addAddressEdit(editContainer);
			addLine(editContainer);
			addTimeEdit(editContainer);
		}
	}
	
	private void addLine(LinearLayout linearLayout) {
		if (null != mContext && null != linearLayout) {
			View lineView = UiWidgetUtil.getLineView(mContext, KHH_LOGIN_EDIT_LINE);
			if (null != lineView) {
				linearLayout.addView(lineView, 0);
			}
		}
	}
	
	private void addAddressEdit(LinearLayout linearLayout) {
		if (null != mContext && null != linearLayout) {
			mEditLocation = new EditItemSignIn(mContext, null);
			if(null != mEditLocation) {
				mEditLocation.setPrefixTextResId(getResources().getString(R.string.local_address));
				updateSignInLocation();
				linearLayout.addView(mEditLocation, 0);
			}
		}
	}
	
	private void updateSignInLocation() {
		if (null != mEditLocation) {
			// An empty detailAddress (all four preference parts missing) shows the "unknown"
			// string instead of a blank row.
			if (detailAddress != null && detailAddress.length() > 0) {
				mEditLocation.setTextView(detailAddress);
			} else {
				mEditLocation.setTextView(getResources().getString(R.string.unknow));
			}
		}
	}
	
	private void addTimeEdit(LinearLayout linearLayout) {
		if (null != linearLayout) {
			mEditItemTime = new EditItemSignIn(mContext, null);
			if(null != mEditItemTime) {
				mEditItemTime.setPrefixTextResId(getResources().getString(R.string.time));
				updateSignInTime();
				linearLayout.addView(mEditItemTime, 0);
			}
		}
	}
	
	private void updateSignInTime() {
		if (null != mEditItemTime) {
			int hours;
			int minutes;
			Date date = new Date();
			if (null != date) {
				hours = date.getHours();
				minutes = date.getMinutes();
				// Date stores year minus 1900 and a zero-based month, hence the corrections; only
				// hours and minutes are zero-padded, so 9 h 5 min shows as "09:05" while a
				// single-digit month or day stays one digit.
				mEditItemTime.setTextView((date.getYear() + 1900) + "-" + (date.getMonth() + 1) + 
						"-" + date.getDate() + " " + (hours < 10 ? "0" + hours : hours) + ":" + 
						(minutes < 10 ? "0" + minutes : minutes));
			}
		}
	}
	
	private void getUserInfos() {
		if (null != mUserPreferences) {
			// Each missing part becomes "" so the joined address never contains the text "null";
			// the parts are concatenated with no separator.
			String country = mUserPreferences.getLocationAddressCountry();
			if(country == null) {
				country = "";
			}
			String province = mUserPreferences.getLocationAddressProvince();
			if(province == null) {
				province = "";
			}
			String city = mUserPreferences.getLocationAddressCity();
			if(city == null) {
				city = "";
			}
			String address = mUserPreferences.getLocationAddress();
			if(address == null) {
				address = "";
			}
			detailAddress = country + province + city + address;
		}
	}
	
	private void initSignButton() {
		Button signInButton = (Button)findViewById(R.id.sign_in_activity_title_sign_in_button);
		if (null != signInButton) {
			signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSignIn();
				}
			});
		}
	}
	
	private void initCancelButton() {
		Button cancelButton = (Button)findViewById(R.id.sign_in_activity_title_cancel_button);
		if (null != cancelButton) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	private void initRefreshButton() {
		mRefreshButton = (Button)findViewById(R.id.refresh_location_button);
		if (null != mRefreshButton) {
			mRefreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRefreshProgressBar();
					refreshLocation();
				}
			});
		}
	}
	
	private void refreshLocation() {
		MyLocationManager locationManager = MyLocationManager.getInstance(this);
		if (null != locationManager) {
			locationManager.startLocationService();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initProgressBar() {
		WindowManager windowManager = getWindowManager(); 
		Display dm = windowManager.getDefaultDisplay(); 
		
	    // 设置进度条的左边距
		int nMarginLeft;
		// Left margin picked from the screen width in pixels: 240 gives 70, 320 and any unlisted
		// width give 105, 480 gives 140.
		switch(dm.getWidth()) {
			case 240:
				nMarginLeft = 70;
				break;
			case 320:
				nMarginLeft = 105;
				break;
			case 480:
				nMarginLeft = 140;
				break;
			default:
				nMarginLeft = 105;
				break;
		 }
		
		mProgressBar = (ProgressBar) findViewById(R.id.refresh_location_progressBar);
	    if(null != mProgressBar)
	    {
	      // New params replace the ones from the layout file, so only the margin and vertical
	      // centering set here apply.
	      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
	    		  (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	      if(lp != null)
	      {
	        lp.leftMargin = nMarginLeft;
	        lp.addRule(RelativeLayout.CENTER_VERTICAL);
	        mProgressBar.setLayoutParams(lp);       
	      }
	   }
	}
	// 显示进度条
	private void showRefreshProgressBar() {
		if (null != mProgressBar) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront(); // 将View提到最上层
		}
		// Assumes initRefreshButton has already found the button.
		mRefreshButton.setText(R.string.locating);
	}
	
	// 隐藏进度条
	private void hideRefreshProgressBar() {
		if (null != mProgressBar) {
			mProgressBar.setVisibility(View.GONE);
		}
		mRefreshButton.setText(R.string.refresh_location);
	}

	protected void doSignIn() {
		// Nothing happens, not even the dialog, while the address is empty, so a user cannot sign
		// in before a location is known.
		if (null != detailAddress && ! detailAddress.equals("")) {
			displayProgressDialog(mContext);
			
			SignInRunnable runnable = new SignInRunnable();
			if (null != runnable) {
				SignInInterface signIn = SignInImpl.getInstance(mContext);
				if (null != signIn) {
					runnable.initParams(signIn);
					
					KhhThreadPool mKhhThreadPool = KhhThreadPool.getInstance();
					if (null != mKhhThreadPool) {
						// The network call runs off the UI thread; the runnable itself closes the
						// dialog and reports the result.
						mKhhThreadPool.runInThread(runnable);
					}
				}
			}
		}
	}
	
	private void displayProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
	    if (null != mProgressDialog)
	    { 
	    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	mProgressDialog.setMessage(context.getResources().getString(R.string.is_signing_in));  
	    	mProgressDialog.setCancelable(true); 
	    	mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	    	{
	    		@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
	    			// Back only raises mThreadIsStop; returning false lets the cancelable dialog
	    			// still be dismissed by the key as usual.
	    			switch (keyCode){
				       case KeyEvent.KEYCODE_BACK:
				    	   mThreadIsStop = true;
				       default:
				}
				return false;
	    		}
	    	});
	    	mProgressDialog.show();
	    }
	}
	
	public void signInFailed(final Context context) {
		if (null != context && null != mHandler) {
			// A back press absorbs exactly one result: the flag is cleared here and no toast is
			// shown.
			if (true == mThreadIsStop) {
				mThreadIsStop = false;
			} else {
				// Called from the worker thread, so the toast is posted to the UI thread through
				// mHandler.
				mHandler.post(new Runnable() {
		    		public void run() {           	
		    			ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.sign_in_failed);
		    		}
		    	});
			}
		}
	}

	public void signInSuccess(final Context context) {
		if (null != context && null != mHandler) {
			if (true == mThreadIsStop) {
				mThreadIsStop = false;
			} else {
				mHandler.post(new Runnable() {
		    		public void run() {
		    			ToastUtil.showToast(context, Toast.LENGTH_LONG, R.string.sign_in_success);
		    		}
		    	});
			}
		}
	}
	
	/**
	 * Shared between the UI thread (dialog key listener) and the pool thread (result callbacks).
	 */
	private boolean mThreadIsStop = false;

	public void updateSignInInfo() {
		hideRefreshProgressBar();
		// Preferences are reloaded before the rows are redrawn so the new location replaces the
		// old detailAddress.
		getUserInfos();
		updateSignInTime();
		updateSignInLocation();
	}
	
	public void handleBroadcast(Intent intent) {
		if (null != intent) {
			int message = SignInBroadCastReceiver.getMessage(intent);
			switch (message) {
			case 20: // location refreshed
				updateSignInInfo();
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume so the receiver is active only while the
		// activity is in the foreground.
		if (null != mReceiver) {
			SignInBroadCastReceiver.unRegister(this, mReceiver);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mReceiver = SignInBroadCastReceiver.register(this);
		super.onResume();
	}
	
	private class SignInRunnable implements Runnable {
		SignInInterface signIn;

		@Override
		public void run() {
			if (null != signIn) {
				boolean result = false;
				try {
					// An encoding error leaves result false, so it is reported as a failed
					// sign-in.
					result = signIn.signIn(cardId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The dialog is closed before the result is reported, whichever way it went.
				if (null != mProgressDialog && true == mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				if (true == result) {
					signInSuccess(mContext);
				} else {
					signInFailed(mContext);
				}
			}
		}
		
		public void initParams(SignInInterface signIn) {
			// A null argument is ignored and leaves the previous value; run does nothing while
			// signIn is unset.
			if (signIn != null) {
				this.signIn = signIn;
			}
		}
	}
}
