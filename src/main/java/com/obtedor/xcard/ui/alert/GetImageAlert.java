/*
 * Offers a choice between taking a photo with the camera and picking one from the gallery, then
 * launches the matching intent. The constructor resolves the two row labels from mItemResIds;
 * show() stores the request codes and crop path that startIntent and getCameraIntent read later.
 * Row 0 yields a camera intent writing to a file at the crop path, and any other accepted row
 * yields a gallery intent. Nothing is launched until some call to show() has supplied exactly one
 * request code per row; the intent is then started for result on the context, which is cast to
 * Activity.
 */
package com.obtedor.xcard.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obtedor.xcard.R;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.io.File;

public class GetImageAlert {
	/**
	 * Order sets meaning: index 0 is the camera row and index 1 the gallery row, matching
	 * getIntent.
	 */
	private final int[] mItemResIds = {
			R.string.modify_card_select_from_camera,
			R.string.modify_card_select_from_local
	};
	
	private Context mContext = null;
	private String[] mItems = null;
	/**
	 * Kept only when its length equals the number of rows; element i is the request code for row
	 * i.
	 */
	private int[] mRequestCodes = null;
	/**
	 * Camera output file; without a non-empty path the camera row builds no intent and launches
	 * nothing.
	 */
	private String mCropImagePath = null;
	
	public GetImageAlert(Context context){
		if(context != null){
			mContext = context;
			getItems();
		}
	}
	
	/**
	 * A requestCodes array of the wrong length is ignored and earlier codes stay in effect, while
	 * cropImagePath always replaces the stored path, even with null.
	 */
	public void show(int[] requestCodes,String cropImagePath){
		if(requestCodes != null){
			getRequestCode(requestCodes);
		}
		
		mCropImagePath = cropImagePath;
		
		AlertDialogUtil.AlertDialogParams params = 
				new AlertDialogUtil.AlertDialogParams();
		if(params != null){
			MyItemOnClickListener myItemOnClickListener = 
					new MyItemOnClickListener();
			if(myItemOnClickListener != null){
				MyCancleButtonOnClickListener myCancelButtonOnClickListener =  
					new MyCancleButtonOnClickListener();
				if(myCancelButtonOnClickListener != null){
					params.mItemClickListener = myItemOnClickListener;
					params.mNegativeButtonResId = android.R.string.cancel;
					params.mNegativeButtonClickListener = myCancelButtonOnClickListener;
					params.mItems = mItems;
					params.mTitleResId = R.string.modify_card_insert_image;
					params.mPositiveButtonResId = android.R.string.ok;
					// -1 leaves no row checked, so the first tap is the choice and launches
					// directly.
					params.mSingleCheckedItemIndex = -1;
					params.mOnCancelListener = 
							new DialogInterface.OnCancelListener(){
						        public void onCancel(DialogInterface dialog) {
						        	if(dialog != null){
						        		dialog.dismiss();
						        	}
						        }
					};
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private void getRequestCode(int[] requestCodes){
		if(requestCodes != null && 
		   mItemResIds != null && 
		   (requestCodes.length == mItemResIds.length))
		{
			mRequestCodes = requestCodes;
		}
	}
	
	private void getItems() {
		if(mItemResIds != null){
			mItems = new String[mItemResIds.length];
			for(int i = 0; i < mItemResIds.length; i++){
				mItems[i] = mContext.getString(mItemResIds[i]);
			}
		}
	}
	
	/**
	 * A negative index is mapped to the camera row.
	 */
	private void startIntent(int which) {
		if(mItems != null && mContext != null && mRequestCodes != null){
			if(which < 0){
				which = 0;
			}
			
			if(which > mItems.length){
				which = mItems.length - 1;
			}
			
			Intent intent = getIntent(which);
			if(intent != null){
				// Example: with codes {10, 20}, tapping the gallery row calls
				// startActivityForResult with the gallery intent and code 20.
				if(mRequestCodes != null && mRequestCodes.length == mItems.length){
					((Activity)mContext).startActivityForResult(intent, mRequestCodes[which]);
				}else{
					mContext.startActivity(intent);
				}
			}
		}
	}

	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		/**
		 * The dialog is dismissed first; the tapped row index then goes unchanged to startIntent.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if(dialog != null){
				dialog.dismiss();
			}
			startIntent(which);
		}
	}
		
	private class MyCancleButtonOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			if(dialog != null){
				dialog.dismiss();
			}
		}
	}
	
	private Intent getIntent(int which){
		Intent intent = null;
		if(mItems != null && which <= mItems.length && which >= 0){
			// Row 0 gives the camera intent; every other accepted index gives the gallery intent.
			if(0 == which){
				intent = getCameraIntent();
			}else{
				intent = getPhotoIntent();
			}
		}
		return intent;
	}
	
	private Intent getPhotoIntent(){
		return SystemIntentsUtil.getGalleryIntent();
	}
	
	
	private Intent getCameraIntent(){
		Intent intent = null;;
		try{
			if(mCropImagePath != null && mCropImagePath.length() > 0){
				File file = new File(mCropImagePath);
				if(file != null){
					// Uri.fromFile turns the crop path into a file URI that the camera intent is
					// built with.
					intent = SystemIntentsUtil.getCameraIntent(Uri.fromFile(file));
					
				}
			}
		}catch(Exception e){
			Log.d("XCard Project", "CallAlert.java,onClick(),exception occur:" + (e.getLocalizedMessage()));
			e.printStackTrace();
			showErrorDialog(R.string.not_find_system_intent);
		}
		return intent;
	}
	
	private void showErrorDialog(int resId){
		if(resId > 0){
			AlertDialogUtil.showAlertDialog(mContext, R.string.maps_attention,  resId);
		}
	}
}
