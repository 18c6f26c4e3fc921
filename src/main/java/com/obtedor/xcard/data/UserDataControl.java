/*
 * Wraps account actions (login, registration, password change and reset, and sending the phone
 * number), each forwarded to its server API. Registration and password change also write the
 * result to the local user table through UserDBManager. parseUserId turns the server's user ID
 * string into the numeric ID stored with it.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.database.manager.UserDBManager;
import com.obtedor.xcard.database.model.UserModel;
import com.obtedor.xcard.http.api.account.LoginAPI;
import com.obtedor.xcard.http.api.account.ModifyPasswordAPI;
import com.obtedor.xcard.http.api.account.RegisterAPI;
import com.obtedor.xcard.http.api.account.ResetPasswordAPI;
import com.obtedor.xcard.sms.KhhSmsManager;
import com.obtedor.xcard.util.UserPreferences;

public class UserDataControl {

	private static UserDataControl mInstance = null;
	private UserDBManager mUserDBManager = null;
	private ModifyPasswordAPI mModifyPasswordAPI = null;
	private UserPreferences mUserPreferences = null;
	private ResetPasswordAPI mResetPasswordAPI = null;
	private LoginAPI mLoginAPI = null;
	private RegisterAPI mRegisterAPI = null;
	private KhhSmsManager mSmsManager = null;

	/**
	 * parseUserId drops this many characters from the front of the ID, and the suffix count from
	 * the end.
	 */
	private final int KHH_USER_ID_PREFIX_NUM = 3; // UserID前缀数目
	private final int KHH_USER_ID_SUFFIX_NUM = 3; // UserID后缀数目

	private UserDataControl() {

	}

	private UserDataControl(Context context) {
		mUserDBManager = UserDBManager.getInstance(context);
		mModifyPasswordAPI = ModifyPasswordAPI.getInstance(context);
		mUserPreferences = UserPreferences.getInstance(context);
		mResetPasswordAPI = ResetPasswordAPI.getInstance(context);
		mLoginAPI = LoginAPI.getInstance(context);
		mRegisterAPI = RegisterAPI.getInstance(context);
		mSmsManager = KhhSmsManager.getInstance(context);
	}

	/**
	 * The first call builds the instance with its context; later arguments are ignored.
	 */
	public static UserDataControl getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserDataControl(context);
		}
		return mInstance;
	}

	/**
	 * All three arguments must be non-empty; the result is true only when LoginAPI returns 0.
	 */
	public boolean login(String type, String name, String pwd)
	{
		boolean isSuccess = false;
		if (pwd == null || pwd.length() <= 0 || type == null
				|| type.length() <= 0 || name == null || name.length() <= 0) {
			return isSuccess;
		}
		int ret = mLoginAPI.login(type, name, pwd);
		if (ret == 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	public String register(String name, String pwd) {
		String userID = null;
		if (name == null || name.length() <= 0) {
			return userID;
		}

		userID = mRegisterAPI.register(name, pwd);
		// Only the name is required, and pwd is passed as given. The IDs "-1", "-2" and "-3" go
		// back to the caller without a local user being saved; any other non-null ID is stored
		// along with its parsed numeric ID.
		if (userID != null && userID.compareToIgnoreCase("-1") != 0
				&& userID.compareToIgnoreCase("-2") != 0
				&& userID.compareToIgnoreCase("-3") != 0) {
			// 保存到本地数据库
			UserModel userModel = new UserModel();
			if (userModel != null) {
				userModel.mName = name;
				userModel.mID = parseUserId(userID);
				userModel.mUserID = userID;
				userModel.mPwd = pwd;
				mUserDBManager.addUser(userModel);
			}
		}
		return userID;
	}

	public int modifyPassword(String oldPwd, String newPwd) {
		// Null arguments return -1 without contacting the server; otherwise the API result is
		// returned as is.
		int ret = -1;
		if (oldPwd == null || newPwd == null) {
			return ret;
		}

		ret = mModifyPasswordAPI.modifyPassword(oldPwd, newPwd);
		if (ret == 0) { // 更新本地数据库
			UserModel userModel = new UserModel();
			if (userModel != null) {
				// The local row is chosen by the last logged-in numeric user ID from
				// UserPreferences, and only the password field is set on the model passed to
				// updateCard.
				userModel.mID = mUserPreferences.GetLastLoginRealUserId();
				userModel.mPwd = newPwd;
				mUserDBManager.updateCard(userModel);
			}
		}

		return ret;
	}

	public boolean resetPassword(String userID) {
		return mResetPasswordAPI.resetPassword(userID);
	}

	/**
	 * Returns the middle part between a 3-character prefix and a 3-character suffix as an int; for
	 * example, "abc1234xyz" gives 1234. IDs of 6 characters or fewer give -1, and a middle part
	 * that is not a decimal int makes Integer.parseInt throw NumberFormatException.
	 */
	public int parseUserId(String userId) {
		int id = -1;
		if (userId == null || userId.length() <= (KHH_USER_ID_PREFIX_NUM + KHH_USER_ID_SUFFIX_NUM)) {
			return id;
		}

		String realUserID = userId.substring(KHH_USER_ID_PREFIX_NUM,
				userId.length() - KHH_USER_ID_SUFFIX_NUM);
		if (realUserID != null) {
			id = Integer.parseInt(realUserID);
		}

		return id;
	}

	public boolean sendPhoneNumberToServer(String userID) {
		if (mSmsManager == null || userID == null) {
			return false;
		}
		// 发送本机电话号码到服务器
		return mSmsManager.sendPhoneNumber(userID);
	}
}
