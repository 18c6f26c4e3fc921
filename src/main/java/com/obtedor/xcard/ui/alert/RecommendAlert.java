/*
 * Shows a list of three recommendation options and runs the one the user taps: opening a web page
 * in WebViewActivity, composing an SMS, or copying the recommendation text to the clipboard. The
 * constructor resolves the row labels from KHH_XCARD_RECOMMEND_TYPE, show() displays them, and
 * itemClick maps the tapped index back to the same resource id to pick the action. The SMS and
 * clipboard actions share the body text from getRecommendBody. Without a context the labels are
 * never built and show() does nothing.
 */
package com.obtedor.xcard.ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.WebViewActivity;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;
import com.ralbera.middleware.util.SystemUtil;

/*
 * 描述：弹出推荐
 */
public class RecommendAlert {
	/**
	 * Order sets both the row order in the dialog and the lookup in itemClick, so reordering here
	 * moves labels and actions together.
	 */
	private final int[] KHH_XCARD_RECOMMEND_TYPE = {
		R.string.recommend_weibo,
		R.string.recommend_sms,
		R.string.recommend_copy
	};
	
	private Context mContext = null;
	private String[] mItems = null;
	
	public RecommendAlert(Context context){
		if(context != null){
			mContext = context;
			initItems();
		}
	}
	
	/**
	 * Row i gets the text of the i-th resource id, keeping labels aligned with itemClick.
	 */
	private void initItems(){
		if(mContext != null && 
		  (KHH_XCARD_RECOMMEND_TYPE != null && KHH_XCARD_RECOMMEND_TYPE.length > 0)){
			mItems = new String[KHH_XCARD_RECOMMEND_TYPE.length];
			if(mItems != null){
				for(int i = 0; i < KHH_XCARD_RECOMMEND_TYPE.length; i++){
					mItems[i] = mContext.getString(KHH_XCARD_RECOMMEND_TYPE[i]);
				}
			}
		}
	}
	
	public void show() {
		if(mContext != null && mItems != null && mItems.length > 0){
			AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
			if(params != null){
				params.mTitleResId = R.string.friends_recommended;
				params.mItemClickListener = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null){
							dialog.dismiss();
						}
						itemClick(which);
					}
				};
				
				params.mItems = mItems;
				// No row is preselected; a tap both dismisses the dialog and triggers the action.
				params.mSingleCheckedItemIndex = -1;
				params.mOnCancelListener = new DialogInterface.OnCancelListener(){
			        public void onCancel(DialogInterface dialog) {
			        	if(dialog != null){
			        		dialog.dismiss();
			        	}
			        }
				};
				
				params.mNegativeButtonResId = android.R.string.cancel;
				params.mNegativeButtonClickListener = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null){
		        			dialog.dismiss();
						}
					}
				};
				AlertDialogUtil.singleChoseAlert(mContext, params);
			}
		}
	}
	
	/**
	 * Switches on the resource id rather than the index, so the action follows the label; example:
	 * which = 1 gives recommend_sms and calls sendRecommendSMS.
	 */
	protected void itemClick(int which) {
		if(mContext != null && 
		  (KHH_XCARD_RECOMMEND_TYPE != null && KHH_XCARD_RECOMMEND_TYPE.length > 0)  &&
		   (which >= 0 && which <= KHH_XCARD_RECOMMEND_TYPE.length)){
			int resId = KHH_XCARD_RECOMMEND_TYPE[which];
			switch(resId){
				case R.string.recommend_weibo:{
					recommendByWeb();
				}
				break;
				case R.string.recommend_sms:{
					sendRecommendSMS();
				}
				break;
				case R.string.recommend_copy: {
					copyUri();
				}
				break;
				default:
					break;
			}
		}
	}
	
	private void recommendByWeb(){
		Intent intent_recommend = new Intent(mContext,WebViewActivity.class);
		intent_recommend.putExtra("Url", mContext.getString(R.string.recommended_url));
		// NEW_TASK lets the activity start even when mContext is not an Activity.
		intent_recommend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_recommend);
	}
	
	private void sendRecommendSMS(){
		if(mContext != null){
			String body = getRecommendBody();
			// No recipient is passed; only the body text is supplied.
			Intent intent = SystemIntentsUtil.getSmsIntent(null,body);
			if(intent != null){
				mContext.startActivity(intent);
			}
		}
	}
	
	private String getRecommendBody(){
		// Returns null without a context; copyUri treats a null or empty body as a failed copy.
		return (mContext == null) ? null:mContext.getString(R.string.recommend_body);
	}
	
	/**
	 * Uses android.text.ClipboardManager, which takes plain text through setText; when no manager
	 * is returned, neither toast is shown.
	 */
	private void copyUri(){
		ClipboardManager manager = SystemUtil.getSystemClipboardManager(mContext);
		if(manager != null){
			String copyString = getRecommendBody();
			if(copyString != null && copyString.length() > 0){
				manager.setText(copyString);
				ToastUtil.showToast(mContext, 
						Toast.LENGTH_SHORT, R.string.recommend_copy_sucess);
			}else{
				ToastUtil.showToast(mContext, 
						Toast.LENGTH_SHORT, R.string.recommend_copy_failed);
			}
		}
	}
}
