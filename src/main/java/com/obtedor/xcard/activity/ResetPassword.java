/*
 * Lets a user request a password reset by entering an 11-character phone number. onCreate wires
 * the input field, a verify button and a cancel button. On a verify click the number is checked
 * locally, then network availability is checked, and the backend call runs on a KhhNetThreadPool
 * thread. The boolean result is posted back through mHandler so the toast, the shake animation and
 * finish() run on the handler's thread.
 */
package com.obtedor.xcard.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.data.UserDataControl;
import com.obtedor.xcard.util.AnimationStoreUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.XCardNotifyUtil;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.CheckValidUtil;
import com.ralbera.middleware.util.NetworkUtil;

public class ResetPassword extends XCardBaseActivity {
	private Context mContext = null;
	private EditText mPhoneEditText = null;
	/**
	 * The layout must be set before initElment, because each init step finds its views by id.
	 * mContext is kept so the anonymous listeners and the worker runnable can reach the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		mContext = this;
		initElment();
	}

	private void initElment() {
		initEdit();
		initButton();
		initCancelButton();
	}

	private void initCancelButton() {
		Button cancelBtn = (Button) findViewById(R.id.reset_password_activity_title_cancel_button);
		if(cancelBtn != null) {
			cancelBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void initEdit() {
		// The field is looked up only once; later calls reuse it.
		if(mPhoneEditText == null) {
			mPhoneEditText = (EditText) findViewById(R.id.reset_password_activity_edit);
		}
		if(mPhoneEditText != null) {
			mPhoneEditText.requestFocus();
			mPhoneEditText.setHint(R.string.reset_password_hint_declare);
		}
	}

	private void initButton() {
		Button verifyBtn = (Button) findViewById(R.id.reset_password_activity_button);
		if (verifyBtn != null) {
			verifyBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Validation comes first, then connectivity. Only when both pass is the
					// request sent, so no thread is started for bad input or when offline.
					if(checkNumber()) {
						// 网络状态检查
						if(!NetworkUtil.IsNetworkAvailable(mContext)) {
							XCardNotifyUtil.networkError(mContext);
						}else {
							KhhNetThreadPool khhNetThreadPool = KhhNetThreadPool.getInstance();
							if(khhNetThreadPool != null) {
								khhNetThreadPool.runInThread(new Runnable() {
									@Override
									public void run() {
										// The blocking backend call runs off the UI thread. Its
										// result is final so the posted runnable can capture it.
										final boolean result = sendToResetPassword(mPhoneEditText.getText().toString());
										// If mHandler is null, the result is dropped and nothing
										// is shown.
										if(mHandler != null) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													if(result) {
														ToastUtil.showToast(ResetPassword.this,
																Toast.LENGTH_LONG, R.string.reset_password_sms_send_out);
														finish();
													}else {
														mPhoneEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
														ToastUtil.showToast(ResetPassword.this,
																Toast.LENGTH_LONG, R.string.account_check_is_vip);
													}
												}
											});
										}
									}
								});
							}
						}
					}else {
						mPhoneEditText.setAnimation(AnimationStoreUtil.Shake(mContext));
						mPhoneEditText.setError(getResources().getString(R.string.account_check));
					}
				}});
		}
	}
	
	/**
	 * 函数说明：验证输入数据是否合法。<br>
	 */
	protected boolean checkNumber() {
		String phoneStr = mPhoneEditText.getText().toString();
		// Requires exactly 11 characters before the library check; for example, a 10-digit entry
		// fails here without calling CheckValidUtil.
		if (phoneStr != null && !"".equals(phoneStr) && (11 == phoneStr.length())) {
			if (CheckValidUtil.isValidTelePhoneNum(phoneStr)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


    /**
     * 函数说明：调用后台接口，重置密码。<br>
     */
	protected boolean sendToResetPassword(String mobile) {
		UserDataControl userDataControl = UserDataControl.getInstance(mContext);
		// A missing UserDataControl counts as a failed reset, which the caller shows as the error
		// toast.
		if(userDataControl == null) {
			return false;
		}
		return userDataControl.resetPassword(mobile);
	}

}
