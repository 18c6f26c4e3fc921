/*
 * Lets the user pick how software updates are fetched and saves the choice in UserPreferences. The
 * constructor loads three labels in a fixed order, show() reads the stored update type to check
 * the matching row, and the item listener writes the type for the tapped row and closes the
 * dialog. Stored types 1, 2 and 3 correspond to rows 0, 1 and 2 in both directions; any other
 * stored value checks the last row.
 */
package com.obtedor.xcard.ui.alert;

import android.content.Context;
import android.content.DialogInterface;

import com.obtedor.xcard.R;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class SetUpdateTypeAlert{
	/**
	 * Row order here fixes the row-to-type mapping used by show() and the listener.
	 */
	private String[] mSettings = null;
	private Context mContext = null;
	/**
	 * Stays null without a context, which makes show() do nothing.
	 */
	private UserPreferences mUserPreferences = null;
	
	/**
	 * All three labels must resolve to non-null strings before mSettings is built, and they are
	 * always added in the same order.
	 */
	public SetUpdateTypeAlert(Context context){
		if(context != null){
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext.getApplicationContext());
			String updatAutoWifi = mContext.getString(R.string.update_auto_wifi);
			if(updatAutoWifi != null){
				String updateAuto = mContext.getString(R.string.update_auto);
				if(updateAuto != null){
					String updateManually = mContext.getString(R.string.update_manually);
					if(updateManually != null){
						List<String> settingList = new ArrayList<String>();
						if(settingList != null){
							settingList.add(updatAutoWifi);
							settingList.add(updateAuto);
							settingList.add(updateManually);
							
							mSettings = settingList.toArray(new String[settingList.size()]);
    						if(mSettings != null && mSettings.length <= 0){
    							
    						}
						}
					}
				}
			}
		}
	}
	
	public void show(){
		if(mUserPreferences != null){
			AlertDialogUtil.AlertDialogParams params = 
					new AlertDialogUtil.AlertDialogParams();
			if(params != null){
				MyItemOnClickListener myItemOnClickListener = new MyItemOnClickListener();
				if(myItemOnClickListener != null){
					params.mItemClickListener = myItemOnClickListener;
					params.mItems = mSettings;
					params.mTitleResId = R.string.update_software;
					// Example: a stored value of 2 checks row 1, while 0 or any unknown value
					// checks row 2.
					int updateType = mUserPreferences.getVersionUpdateType();
					if(1 == updateType){
						params.mSingleCheckedItemIndex = 0;
					}else if(2 == updateType){
						params.mSingleCheckedItemIndex = 1; 
					}else{
						params.mSingleCheckedItemIndex = 2;
					}
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			if(mSettings != null && mUserPreferences != null){
				// A negative index is treated as the first row.
				if(which < 0){
					which = 0;
				}
				
				if(which > mSettings.length){
					which = mSettings.length - 1;
				}
				
				// item order: auto (Wi-Fi only), auto, manual
				if(which == 0){
					mUserPreferences.setVersionUpdateType(1);
				}else if(1 == which){ 
					mUserPreferences.setVersionUpdateType(2);
				}else{
					mUserPreferences.setVersionUpdateType(3);
				}
				
				// Dismissal happens only after the new type is saved, and only when both the
				// labels and the preferences exist.
				if(dialog != null){
					dialog.dismiss();
				}
			}
		}
	}
}
