/*
 * Login screen that builds an account field, a divider line and a password field in code, prefills
 * them, and hands the entered credentials to LoginingActivity. Prefill comes from intent extras
 * when LoginingActivity sends the user back after a failed attempt, which also shows a failure
 * toast; otherwise it comes from the device phone number. The register button starts
 * RegisterActivity for a result, and a complete registration result fills the fields and logs in
 * at once. A static flag carries the show-password checkbox state from onSaveInstanceState into
 * the next instance's setup.
 */
package com.obtedor.xcard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.ui.edit.EditItemAccount;
import com.obtedor.xcard.ui.edit.EditItemPassword;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UiWidgetUtil;
import com.obtedor.xcard.util.XCardNotifyUtil;
import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.PhoneUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends XCardBaseActivity {
	private EditItemAccount mAccountEdit = null;
	private EditItemPassword mPwdEdit = null;

	/**
	 * Label width in dp for both edit items; converted to pixels with dip2px before
	 * resizeTextview, so the two labels line up at the same width.
	 */
	private final int KHH_LOGIN_EDIT_PREFIX_LENGTH = 37;
	private final int KHH_LOGIN_EDIT_LINE = 1;
	/**
	 * Request code for RegisterActivity; onActivityResult only acts on results carrying this code.
	 */
	private final int KHH_XCARD_REQUESTCODE_REGISTER = 100;

	/**
	 * These key strings match LoginingActivity's KHH_LOGINING_BUNDLE_* values, which lets the same
	 * bundle pass in both directions between the two screens.
	 */
	public static final String KHH_LOGIN_BUNDLE_USER = "user";
	public static final String KHH_LOGIN_BUNDLE_PWD = "pwd";
	public static final String KHH_LOGIN_BUNDLE_TYPE = "type";
	public static final String KHH_LOGIN_BUNDLE_LOGIN_STATUS = "login_status";

	/**
	 * Static, so it outlives this instance: written in onSaveInstanceState and read by
	 * initShowPasswordCheckBox when the next LoginActivity is created in the same process, keeping
	 * the show-password choice across recreation such as rotation.
	 */
	private static boolean bCheckBoxIsChecked = false;
	private CheckBox mCheckBox;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;

		// Must run before initInputUserPwd, which writes into mAccountEdit and mPwdEdit that
		// initElements creates.
		initElements();

		initInputUserPwd();
		notifyIfLoginFail();

		// Focus and the soft keyboard are requested 200 ms after onCreate. The Timer hands the
		// request to the UI thread, which alone may touch the views.
		if (mAccountEdit != null) {
			Timer t = new Timer();
			t.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mAccountEdit.getEditText().requestFocus();
							// 调用系统输入法
							InputMethodManager inputManager = (InputMethodManager) LoginActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(mAccountEdit.getEditText(), 0);
						}
					});
				}

			}, 200);
		}
	}

	private void initElements() {
		// Runs first because initShowPasswordCheckBox dereferences mPwdEdit without a null check.
		initEditElement();
		initShowPasswordCheckBox();
		initLoginButton();
		initRegisterButton();
		initResetPassword();
	}

	private void initResetPassword() {
		TextView txtLink = (TextView) findViewById(R.id.login_activity_edit_textView1);
		if (txtLink != null) {
			String strTxt = txtLink.getText().toString();
			// Blank or whitespace-only text is left as is, with no span and no click listener.
			if (strTxt != null && strTxt.trim().length() > 0) {
				Spannable spn = new SpannableString(strTxt);
				if (spn != null) {
					// The span covers the whole text, from 0 to its length, so the label looks
					// like a link; the click itself is handled by the listener below, which opens
					// ResetPassword.
					spn.setSpan(
							new URLSpan("http://www.vendor-site.example"), 0, strTxt.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txtLink.setText(spn);
					txtLink.setLinksClickable(true);
					txtLink.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							jumpToResetPassword();
						}

					});
				}
			}
		}
	}

	protected void jumpToResetPassword() {
		Intent it = new Intent();
		if (it != null) {
			it.setClass(mContext, ResetPassword.class);
			startActivity(it);
		}
	}

	private void notifyIfLoginFail() {
		Intent it = getIntent();
		if (it != null) {
			Bundle bun = it.getExtras();
			if (bun != null) {
				// Defaults to true, so only an explicit false from LoginingActivity.jumpToLogin
				// shows the failure toast; a plain launch with other extras stays silent.
				boolean bLogin = bun.getBoolean(KHH_LOGIN_BUNDLE_LOGIN_STATUS, true);
				if (!bLogin) {
					ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.login_fail);
				}
			}
		}
	}

	private void initInputUserPwd() {
		Intent it = getIntent();
		String strUser = null;
		String strPwd = null;
		String strType = null;
		if (it != null) {
			Bundle bun = it.getExtras();
			if (bun != null) {
				// All three keys must be present, as LoginingActivity.jumpToLogin always sends
				// them after a failure.
				if (bun.containsKey(KHH_LOGIN_BUNDLE_USER) && bun.containsKey(KHH_LOGIN_BUNDLE_PWD)
						&& bun.containsKey(KHH_LOGIN_BUNDLE_TYPE)) {
					strUser = bun.getString(KHH_LOGIN_BUNDLE_USER);
					strPwd = bun.getString(KHH_LOGIN_BUNDLE_PWD);
					strType = bun.getString(KHH_LOGIN_BUNDLE_TYPE);
					// Only a MOBILE account with a non-empty user refills both fields; an ID-type
					// return, for example, falls through and gets the phone number in the account
					// field and an empty password.
					if (strType != null && strType.equalsIgnoreCase(LoginingActivity.KHH_ACCOUNT_TYPE_MOBILE)
							&& strUser != null && strUser.length() > 0) {
						mAccountEdit.setText(strUser);
						mPwdEdit.setText(strPwd);
						Log.d("XCard Project", "LoginActivity.java, initInputUserPwd()," + "has outside input user:"
								+ strUser);
						return;
					}
				}

			}
		}

		// Fallback prefill: the device phone number goes into the account field only; when none is
		// available both fields stay empty.
		String strPhone = PhoneUtil.getPhoneNumber(this);
		if (strPhone != null) {
			mAccountEdit.setText(strPhone);
			Log.d("XCard Project", "LoginActivity.java, initInputUserPwd()," + "phone number:" + strPhone);
		}
	}

	private void initEditElement() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.login_activity_edit_linearLayout);
		if (ll != null) {
			addAccountEdit(ll);
			addLine(ll);
			addPasswordEdit(ll);
			setDefaultFocus();
			startOnFocusChangedListener();
		}
	}

	private void addAccountEdit(LinearLayout ll) {
		if (ll != null) {
			mAccountEdit = new EditItemAccount(this);
			if (mAccountEdit != null) {
				View v = mAccountEdit.create(null);
				if (v != null) {
					// Phone input type restricts the keyboard to phone-number entry for the
					// account field.
					mAccountEdit.setEditInputType(InputType.TYPE_CLASS_PHONE);
					mAccountEdit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), -1);
					mAccountEdit.getEditText().requestFocus();
					ll.addView(v);
				}
			}
		}
	}

	private void addPasswordEdit(LinearLayout ll) {
		if (ll != null) {
			mPwdEdit = new EditItemPassword(this);
			if (mPwdEdit != null) {
				View v = mPwdEdit.create(null);
				if (v != null) {
					mPwdEdit.resizeTextview(CommonUtil.dip2px(this, KHH_LOGIN_EDIT_PREFIX_LENGTH), -1);
					ll.addView(v);
				}
			}
		}
	}

	private void setDefaultFocus() {
		if (mAccountEdit != null) {
			mAccountEdit.requestFocus();
		}
	}

	private void startOnFocusChangedListener() {
		if (mAccountEdit != null) {
			// Enables checking on both edit items only after both have been added to the layout.
			mAccountEdit.setStartCheck(true);
		}
		if (mPwdEdit != null) {
			mPwdEdit.setStartCheck(true);
		}
	}

	private void initLoginButton() {
		Button btn = (Button) findViewById(R.id.login_activity_login_button);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button always logs in as MOBILE, so the check() validation in login
					// always applies to it.
					login(LoginingActivity.KHH_ACCOUNT_TYPE_MOBILE);
				}
			});
		}
	}

	private void initRegisterButton() {
		Button btn = (Button) findViewById(R.id.login_activity_title_button);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goRegister();
				}
			});
		}
	}

	private void goRegister() {
		// Registration is refused with a network error notice when offline, and RegisterActivity
		// is not started.
		if (!NetworkUtil.IsNetworkAvailable(this)) {
			XCardNotifyUtil.networkError(this);
		} else {
			Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
			if (it != null) {
				startActivityForResult(it, KHH_XCARD_REQUESTCODE_REGISTER);
			}
		}
	}

	private void login(String type) {
		if (mAccountEdit != null && mPwdEdit != null) {
			// An ID-type login skips both field checks; any other type needs mAccountEdit.check()
			// and mPwdEdit.check() to pass, otherwise nothing happens.
			if (type.equalsIgnoreCase(LoginingActivity.KHH_ACCOUNT_TYPE_ID) || (mAccountEdit.check() && mPwdEdit.check())) {
				String strUser = mAccountEdit.getValue(null);
				String strPwd = mPwdEdit.getValue(null);
				Intent itLogining = new Intent(LoginActivity.this, LoginingActivity.class);
				if (itLogining != null) {
					Bundle bun = new Bundle();
					if (bun != null) {
						bun.putString(LoginingActivity.KHH_LOGINING_BUNDLE_USER, strUser);
						bun.putString(LoginingActivity.KHH_LOGINING_BUNDLE_PWD, strPwd);
						bun.putString(LoginingActivity.KHH_LOGINING_BUNDLE_TYPE, type);
						itLogining.putExtras(bun);
						startActivity(itLogining);
						// finish() is posted through mHandler rather than called inline, so it
						// runs after the click or result callback that started LoginingActivity
						// has returned.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				}
			}
		}
	}

	private void initShowPasswordCheckBox() {
		mCheckBox = (CheckBox) findViewById(R.id.login_activity_edit_checkBox_show_password);
		if (mCheckBox != null) {
			// Applies the remembered state before the listener is attached, so the initial
			// setChecked call below does not route through the listener.
			if(bCheckBoxIsChecked) {
				mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT);
				// Typeface is set again after every input-type change so the shown and masked
				// modes use the same font, since switching to the password variation can change
				// it.
				mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
			} else {
				mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
			}
			mCheckBox.setChecked(bCheckBoxIsChecked);

			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (mPwdEdit != null) {
							mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT);
							mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
						}
					} else {
						if (mPwdEdit != null) {
							mPwdEdit.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mPwdEdit.getEditText().setTypeface(Typeface.SANS_SERIF);
						}
					}
				}
			});
		}
	}

	// 插入行
	private void addLine(LinearLayout ll) {
		if (ll != null) {
			// Adds a divider view between the account and password items.
			View view = UiWidgetUtil.getLineView(this, KHH_LOGIN_EDIT_LINE);
			if (view != null) {
				ll.addView(view);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case KHH_XCARD_REQUESTCODE_REGISTER:
				if (data != null) {
					String user = data.getStringExtra(KHH_LOGIN_BUNDLE_USER);
					String pwd = data.getStringExtra(KHH_LOGIN_BUNDLE_PWD);
					String type = data.getStringExtra(KHH_LOGIN_BUNDLE_TYPE);
					// A result is used only when user, password and type are all non-empty;
					// otherwise the method returns early, skipping the call to super.
					if (user != null && user.length() > 0 && pwd != null && pwd.length() > 0 && type != null
							&& type.length() > 0) {
						mAccountEdit.setText(user);
						mPwdEdit.setText(pwd);
						// Logs in with the type returned by registration, so an ID type goes
						// through login without the field checks.
						login(type);
					} else {
						return;
					}
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the checkbox into the static flag rather than into outState, which is what
		// initShowPasswordCheckBox reads back.
		if (mCheckBox.isChecked()) {
			bCheckBoxIsChecked = true;
		} else {
			bCheckBoxIsChecked = false;
		}
		super.onSaveInstanceState(outState);
	}

}
