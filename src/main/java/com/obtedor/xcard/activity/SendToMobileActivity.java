/*
 * Sends the card passed in the Intent to one or more phone numbers entered as tokens. Numbers
 * typed into a dynamically added EditText, or picked from LocalContactsSelectActivity, become
 * MyContactTokenTextView tokens laid out in horizontal rows inside mViewLayout. Each token's tel
 * suffix is appended to mReceiverNum, the semicolon-separated receiver string. Deleting at the
 * start of the edit text removes the previous token and trims mReceiverNum to match. Pressing send
 * tokenizes any pending text, validates every number in mReceiverNum, then runs
 * ExchangeActivityImpl.sendCardByMobile on a KhhThreadPool thread behind a cancelable progress
 * dialog.
 */
package com.obtedor.xcard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.ExchangeActivityImpl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.MyContactTokenTextView;
import com.obtedor.xcard.ui.module.CardModule;
import com.obtedor.xcard.util.AnimationStoreUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.threads.KhhThreadPool;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;
import java.util.List;

public class SendToMobileActivity extends XCardBaseActivity {
	private EditText mEditText = null;
	private Context mContext = null;
	private ExchangeActivityImpl mApi = null;
	private CardModel mCard = null;
	/**
	 * Semicolon-separated list of all receiver numbers in token order. addView grows it,
	 * removeLastChildView shortens it, and it is the value that gets sent.
	 */
	private String mReceiverNum = "";
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set when the progress dialog receives the back key; it tells sendFailed and sendSuccess to
	 * skip their toast once and reset the flag.
	 */
	private boolean mThreadIsStop = false;
	public static final String CARD_INFO = "card_info_for_key";
	public static final String CARD_LIST_INFO = "card_list_infor_key";
	/**
	 * Sentinel that getReceiverNum returns when any typed number fails validation, so callers can
	 * tell it apart from a real number and from null.
	 */
	private static final String KHH_PHONE_NUMBER_IS_NOT_VALID = "the_number_isnot_valid";
	/**
	 * Lets onActivityResult recognise the result coming back from the contact picker.
	 */
	private static final int KHH_XCARD_REQUEST_CODE = 100;
	
	/***
	* This is a flag, which i used to justify if i pressed the keyboard DEL.
	*/
	boolean mIsKeyBoardDelete = false;

	/**
	 * mCard must be read from the Intent before initElemet, because initCardElement hands it to
	 * CardModule to render.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_to_mobile);
		mContext = this;
		getInfoFromIntent();
		mApi = ExchangeActivityImpl.getInstance();
		initElemet();
	}
	
	// 校验以分号分隔的电话号码，返回不合法号码的序号（以分号分隔）。
	protected String checkRight(String receiverNum) {
		// Empty or null input returns null. Otherwise the result is "" when every entry passes, or
		// the 1-based positions that fail, each followed by a semicolon; for example, "A;B;C" with
		// only B failing gives "2;". Entries beginning with "8888" are listed even if
		// CheckValidUtil accepts them.
		String numInfor = null;
		if(receiverNum == null || "".equals(receiverNum)) {
			return null;
		}
		String[] numArray = receiverNum.split(";");
		if(numArray != null && numArray.length > 0) {
			int size = numArray.length;
			numInfor = "";
			for(int i = 0; i < size; i++) {
				if(!CheckValidUtil.isValidPhoneNum(numArray[i]) || numArray[i].startsWith("8888")) {
					numInfor += (i+1) + ";";
				}
			}
		}
		return numInfor;
	}

	private void getInfoFromIntent() {
		Intent intent = getIntent();
		if(intent != null) {
			mCard = (CardModel) intent.getSerializableExtra(SendToMobileActivity.CARD_INFO);
		}
	}

	private void initElemet() {
		// 初始化Title，X,确定。
		initBackBtn();
		initSendBtn();
		// 初始化添加按钮
		initAddBtn();
		// 初始化名片操作
		initCardElement();
		// 初始化聊天框
		initView();
	}

	/**
	 * The edit text is created in code so it can be moved between token rows. At first it is a
	 * direct child of mViewLayout, until addView wraps it in a row.
	 */
	private void initView() {
		if(mViewLayout == null) {
			mViewLayout = (LinearLayout) findViewById(R.id.sendcard_activity_view);
		}
		if(mViewLayout != null) {
			if(mEditText == null) {
				mEditText = new EditText(mContext);
			}
			if(mEditText != null) {
				mEditText.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mEditText.setSingleLine(true);
				// Removes the field's background drawable.
				mEditText.setBackgroundResource(0);
				mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
				initEditText();
				mViewLayout.addView(mEditText);
			}
		}
	}

	private void initBackBtn() {
		Button backBtn = (Button) findViewById(R.id.sendcard_activity_title_button_cancel);
		if (backBtn != null) {
			backBtn.setOnClickListener(listener);
		}
	}

	private void initSendBtn() {
		Button sendCardBtn = (Button) findViewById(R.id.sendcard_activity_title_button_send);
		if (sendCardBtn != null) {
			sendCardBtn.setOnClickListener(listener);
		}
	}
	private void initAddBtn() {
		final Button addTelphoneBtn = (Button) findViewById(R.id.sendcard_activity_button_add);
		if (addTelphoneBtn != null) {
			// Swaps the background by hand to give a pressed look. On release, any pending text is
			// tokenized first, and the contact picker opens only if that text was valid or empty.
			// Returning false lets the button's normal touch handling continue.
			addTelphoneBtn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							addTelphoneBtn.setBackgroundResource(R.drawable.btn_refresh_selected);
							break;
						case MotionEvent.ACTION_UP:
							addTelphoneBtn.setBackgroundResource(R.drawable.btn_default_small_normal);
							if(addInfos(false)) {
								goToContact();
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							addTelphoneBtn.setBackgroundResource(R.drawable.btn_default_small_normal);
							break;
						default:
							break;
					}
					return false;
				}
			});
		}
	}

	protected void goToContact() {
		Intent it = new Intent();
		if (it != null) {
			it.setClass(this, LocalContactsSelectActivity.class);
			startActivityForResult(it, KHH_XCARD_REQUEST_CODE);
		}
	}

	/**
	 * Renders mCard for display only: fling is disabled, links are not made clickable and no
	 * callback is set.
	 */
	private void initCardElement() {
		LinearLayout cardContainer = (LinearLayout) findViewById(R.id.sendcard_activity_LinearLayout_card_container);
		if (cardContainer != null) {
			CardModule mCM = new CardModule(mContext);
			if (mCM != null) {
				@SuppressWarnings("static-access")
				CardModule.Params params = mCM.new Params();
				if (params != null) {
					params.mCard = mCard;
					params.mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
					params.mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.mFocusSlideIndex = 0;
					params.mIsForbiddenFling = true;
					params.mIsOpenLinkify = false;
					params.mIsShowDefaultBackground = true;
					params.mCallback = null;
					
					View view = mCM.create(params);
					if (view != null) {
						ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						if (linearParams != null) {
							view.setLayoutParams(linearParams);
						}
						cardContainer.addView(view);
					}
				}
			}
		}
	}

	private LinearLayout mViewLayout = null;

	private void initEditText() {
		if (mEditText != null) {
			mEditText.addTextChangedListener(new TextWatcher() {
				// Looks only at the segment after the last semicolon. Over 12 characters shows an
				// error, and exactly 11 characters turns the field into a token at once. Text
				// ending with a semicolon gives null from getLastString and is ignored.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(mIsKeyBoardDelete) {
						mIsKeyBoardDelete = false;
					}else {
						String text = getLastString();
						if(text != null) {
							int nLength = text.length();
							if(nLength > 12) {
								mEditText.setError(getResources().getString(R.string.account_check));
							}else if(11 == nLength && !mIsKeyBoardDelete) {
								addInfos(false);
							}
						}
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void afterTextChanged(Editable s) {
				}
				
			});
			mEditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Any delete key event, down or up, marks the next text change as a deletion.
					if ((KeyEvent.KEYCODE_DEL == event.getKeyCode()) && 
									(mEditText != null) && mEditText.isFocused()) {
						mIsKeyBoardDelete = true;
					}
					switch (event.getAction()) {
						case KeyEvent.ACTION_DOWN:
							// With the caret at position 0 there is nothing left to delete in the
							// field, so the delete removes the previous token instead.
							if ((KeyEvent.KEYCODE_DEL == event.getKeyCode()) && 
											(0 == mEditText.getSelectionStart()) && 
											(0 == mEditText.getSelectionEnd())) {
								removeLastChildView(mViewLayout);
							}
							break;
						default:
							break;
					}
					return false;
				}});
		mEditText.requestFocus();
		}
	}

	/**
	 * Works on the last row, where the edit text is the final child, so more than one child means
	 * a token precedes it. mReceiverNum first loses its last character, then is cut back to just
	 * after the previous semicolon; for example, "A;B;" becomes "A;B" and then "A;". If the row
	 * held only that token and an earlier row exists, the empty row is dropped and the edit text
	 * moves to the end of the previous row. Exceptions, such as a last child that is not a
	 * LinearLayout, are caught and printed.
	 */
	protected void removeLastChildView(LinearLayout mViewContainer) {
		if(mViewContainer != null) {
			int count = mViewContainer.getChildCount();
			if(1 <= count) {
				try {
					LinearLayout mView = (LinearLayout) mViewContainer.getChildAt(count - 1);
					if(mView != null) {
						int childCount = mView.getChildCount();
						if(1 < childCount) {
							mView.removeViewAt(childCount - 2);
							mReceiverNum = mReceiverNum.substring(0, mReceiverNum.length() - 1);
							int index = mReceiverNum.lastIndexOf(";");
							mReceiverNum = mReceiverNum.substring(0, index+1);
							if(2 == childCount && 2 <= count) {
								mView.removeView(mEditText);
								mViewContainer.removeView(mView);
								LinearLayout lastView = (LinearLayout) mViewContainer.getChildAt(count-2);
								lastView.addView(mEditText);
								mEditText.requestFocus();
							}
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Marks a delete key press (the soft keyboard's KEYCODE_DELETE) while the input box has focus.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the superclass result, so the key is not consumed here.
		if (Keyboard.KEYCODE_DELETE == keyCode && mEditText != null && mEditText.isFocused()) {
			mIsKeyBoardDelete = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the cancel and send title buttons and dispatched by view id. Send first tokenizes
	 * pending text with addInfos(true). Only if that succeeds is the whole mReceiverNum checked,
	 * and failing positions are appended to the error message instead of sending.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.sendcard_activity_title_button_cancel:
					finish();
					break;
				case R.id.sendcard_activity_title_button_send:
					boolean result = false;
					result = addInfos(true);
					if(result) {
						String info = checkRight(mReceiverNum);
						if(info != null && info.length() > 0) {
							mEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
							mEditText.setError(getResources().getString(R.string.account_check_error)+ info);
						}else {
							sendCardToMobile();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * The dialog is shown on the calling thread before the task starts. The worker clears
	 * mThreadIsStop, makes the blocking send, reports through sendFailed or sendSuccess, then
	 * cancels the dialog if it is still showing. A null mApi counts as a failure.
	 */
	protected void sendCardToMobile() {
		displayProgressDialog(mContext);
		KhhThreadPool mKhhThreadPool = KhhThreadPool.getInstance();
		if(mKhhThreadPool != null) {
			mKhhThreadPool.runInThread(new Runnable() {
				@Override
				public void run() {
					mThreadIsStop = false;
					if((mApi == null) || !mApi.sendCardByMobile(mContext, mReceiverNum, mCard)) {
						sendFailed();
					}else {
						sendSuccess();
					}
					if(mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
				}
			});
		}
	}

	/**
	 * Posts the toast through mHandler. It is skipped if the context or handler is null, and
	 * skipped once if the user backed out of the dialog, which also clears the flag.
	 */
	public void sendFailed() {
		if((mContext == null) || (mHandler == null)) {
			return;
		}else if(mThreadIsStop) {
			mThreadIsStop = false;
		}else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(mContext, Toast.LENGTH_LONG, R.string.send_to_moble_failed);
				}});
		}
	}

	/**
	 * Uses the same gating as sendFailed, with the success message.
	 */
	public void sendSuccess() {
		if((mContext == null) || (mHandler == null)) {
			return;
		}else if(mThreadIsStop) {
			mThreadIsStop = false;
		}else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(mContext, Toast.LENGTH_LONG, R.string.send_to_moble_success);
				}});
		}
	}

	/**
	 * A new dialog is created for each send and stored so the worker can cancel it. The back key
	 * only sets mThreadIsStop and returns false, so the cancelable dialog still closes while the
	 * send keeps running.
	 */
	private void displayProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
		if (mProgressDialog != null) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(context.getResources().getString(
					R.string.is_sending_card));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						mThreadIsStop = true;
						break;
					default:
						break;
					}
					return false;
				}
			});
			mProgressDialog.show();
		}
	}
	
	/**
	 * In send mode, an empty field passes if tokens already exist, and what gets sent is
	 * mReceiverNum. In both modes, valid text becomes a token and the field is cleared.
	 */
	protected boolean addInfos(boolean isSendNotAdd) {
		boolean result = true;
		String numberTemp = getReceiverNum();
		// null means the field is empty. That is fine when adding, and fine when sending only if
		// tokens already exist.
		if(numberTemp == null) {
			if(isSendNotAdd && (mReceiverNum == null || "".equals(mReceiverNum))) {
				mEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
				mEditText.setError(getResources().getString(R.string.account_check));
				result = false;
			}
		}else if(KHH_PHONE_NUMBER_IS_NOT_VALID.equals(numberTemp)) {
			mEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
			mEditText.setError(getResources().getString(R.string.account_check));
			result = false;
		}else {
			// Valid text, which may hold several semicolon-separated numbers, becomes a single
			// token. Clearing the field afterwards lets the next number be typed.
			MyContactTokenTextView child = createMyContactButton(null,numberTemp);
			if(child != null) {
				addView(child);
			}
			mEditText.setText("");
		}
		return result;
	}

	/**
	 * Strips one trailing semicolon, then validates each semicolon-separated part; for example,
	 * "A;B;" is checked as A and B and returned as "A;B". Returns null for an empty field and the
	 * sentinel if any part fails.
	 */
	protected String getReceiverNum() {
		String strNum = mEditText.getText().toString();
		if(!"".equals(strNum)) {
			if(';' == strNum.charAt(strNum.length()-1)) {
				strNum = strNum.substring(0, strNum.length()-1);
			}
			String[] strAddr = strNum.split(";");
			for(String string : strAddr) {
				if(!CheckValidUtil.isValidPhoneNum(string)) {
					return KHH_PHONE_NUMBER_IS_NOT_VALID;
				}
			}
		}else {
			return null;
		}
		return strNum;
	}

	/**
	 * Returns the segment being typed after the last semicolon, so "A;12" gives "12". Returns null
	 * for an empty field or when the text ends with a semicolon.
	 */
	protected String getLastString() {
		String  strNum = mEditText.getText().toString();
		String tempStr = null;
		if(!"".equals(strNum)) {
			if(';' == strNum.charAt(strNum.length()-1)) {
				return null;
			}else {
				String[] strAddr = strNum.split(";");
				int nCount = strAddr.length;

				if(nCount > 0) {
					tempStr = strAddr[nCount - 1];
				}
			}
		}
	return tempStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only successful results are handled, and the superclass is called only in that case.
	    if (resultCode == RESULT_OK){
	        switch(requestCode) {
	            case KHH_XCARD_REQUEST_CODE:
	            	List<CardModel> listTemp = getListFromIntent(data);
	            	updateViewLayout(listTemp);
	                break;
	            default:
	            	break;
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	private void updateViewLayout(List<CardModel> list) {
		for (CardModel cardModel : list) {
			MyContactTokenTextView child = createMyContactButton(cardModel,null);
			if(child != null) {
				addView(child);
			}
		}
	}

	/**
	 * Reads the extras as CardModels stored under keys "0", "1" and so on, up to the extras count.
	 * Returns null when there is no Intent or no extras.
	 */
	private List<CardModel> getListFromIntent(Intent data) {
		List<CardModel> list = null;
		if(data == null) {
			return list;
		}
		Bundle allDatas = data.getExtras();
		if(allDatas == null) {
			return list;
		}
		list = new ArrayList<CardModel>();
		if(list == null) {
			return null;
		}
		int nSize = allDatas.size();
		for(int i = 0; i < nSize; i++) {
			CardModel model = (CardModel) allDatas.getSerializable(i+"");
			list.add(model);
		}
		return list;
	}
	
	/**
	 * A card with a mobile list gives a token with the card's name and its first mobile number.
	 * Otherwise the given number is used with no name. Returns null when there is neither a card
	 * nor a number.
	 */
	private MyContactTokenTextView createMyContactButton(CardModel cardModel, String number) {
		MyContactTokenTextView resultButton = null;
		String tel = null;
		String name = null;
		if(cardModel == null && ("".equals(number) || number == null)) {
			return null;
		}else if(cardModel == null) {
			tel = number;
		}else if(cardModel.mMoblieList != null){
			name = cardModel.mName;
			tel = cardModel.mMoblieList.get(0);
		}else {
			tel = number;
		}
		resultButton = new MyContactTokenTextView(mContext);
		if(resultButton == null) {
			return null;
		}
		resultButton.setName(name);
		resultButton.setTel(tel);
		resultButton.setText(null, null);
		return resultButton;
	}

	/**
	 * Appends the token's tel suffix to mReceiverNum, then lays the token out in rows whose usable
	 * width is mViewLayout's width in dp minus 70. A token goes into the last row unless that
	 * row's token widths plus its own exceed the usable width, in which case a new horizontal row
	 * starts. The edit text is detached first and re-added after the token so it stays last in its
	 * row.
	 */
	private void addView(MyContactTokenTextView child) {
		if((mViewLayout == null) || (mContext == null) || (child == null)) {
			return;
		}
		mReceiverNum += child.getTelSuffix();
		mViewLayout.removeView(mEditText);
		// For example, 720 px at density 2.0 is 360 dp, leaving 290.
		float width = px2dip(mContext, mViewLayout.getWidth()) - 70;
		if(0.0f >= width) {
			return;
		}
		int count = mViewLayout.getChildCount();
		if(count == 0) {
			LinearLayout addLinear = new LinearLayout(mContext);
			if(addLinear != null && mEditText != null) {
				addLinear.addView(child);
				addLinear.addView(mEditText);
				mEditText.requestFocus();
				mViewLayout.addView(addLinear);
			}
		}else {
			LinearLayout addLinear = (LinearLayout) mViewLayout.getChildAt(count - 1);
			if(addLinear == null && mEditText != null) {
				mViewLayout.addView(mEditText);
				mEditText.requestFocus();
			}else {
				addLinear.removeView(mEditText);
				// The edit text was removed just above, so only tokens remain for getAllChileWidth
				// to cast.
				float allChildWidth = getAllChileWidth(addLinear);
				if(width < (allChildWidth + child.getMyWidth())) {
					addLinear = new LinearLayout(mContext);
					if(addLinear == null && mEditText != null) {
						mViewLayout.addView(mEditText);
						mEditText.requestFocus();
					}else {
						addLinear.setOrientation(LinearLayout.HORIZONTAL);
						if(addLinear.getChildCount() > 0) {
							addLinear.removeAllViews();
						}
						addLinear.addView(child);
						addLinear.addView(mEditText);
						mEditText.requestFocus();
						mViewLayout.addView(addLinear);
					}
				}else {
					addLinear.addView(child);
					addLinear.addView(mEditText);
					mEditText.requestFocus();
					addLinear.invalidate();
				}
			}
		}
	}

	/**
	 * Sums getMyWidth of every child. Each child is cast to MyContactTokenTextView, so the caller
	 * must remove the edit text first.
	 */
	private float getAllChileWidth(LinearLayout addLinear) {
		float width = 0.0f;
		int count = addLinear.getChildCount();
		if(count == 0) return width;
		MyContactTokenTextView myContact;
		for(int i = 0; i < count; i++) {
			myContact = (MyContactTokenTextView) addLinear.getChildAt(i);
			if(myContact == null) {
				continue;
			}
			width += myContact.getMyWidth();
		}
		return width;
	}

	/**
     * 根据手机的分辨率从 dp(像素) 的单位 转成为 px(像素)
     */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value; for example, 11 dp at
		// density 1.5 is 16.5, which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest value in the same way; addView uses it to measure the row width in
		// dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
