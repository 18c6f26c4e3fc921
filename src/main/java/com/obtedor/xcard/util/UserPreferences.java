/*
 * Keeps the app's user settings and login state in one private SharedPreferences store, reached
 * through a shared instance that getInstance builds once. Each setter opens an Editor, writes one
 * or a few keys and calls commit, which writes synchronously and whose success the setter returns;
 * each getter reads its key with a fixed default. When the constructor got a null Context no store
 * exists, so every boolean setter returns false and every getter returns a fallback without
 * touching storage. setLastLoginAccount saves the numeric user id that setUserCompanyLogoUri and
 * getUserCompanyLogoUri later use to tie the logo to the logged-in user.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.obtedor.xcard.data.UserDataControl;
import com.obtedor.xcard.database.manager.UserDBManager;

public class UserPreferences
{
	/**
	 * Tab index returned by GetMainWindowLastTabIndex when nothing was saved or no store exists.
	 */
	public static final int JHH_DEFAULT_MAINWINDOW_TAB_INDEX = 2;
	/**
	 * Public, but it is the key name under which setTemporaryLogoPath stores the path, not a path
	 * itself.
	 */
	public static final String JHH_TEMP_LOGO_IMAGE_PATH = "Temporary_Edit_Logo_Path";
	
	// preference for sync 
	public static final long JHH_SYNC_DELAY_TIME_DEFAULT = 30 * 1000;
	
	// preference for login
	public static final int JHH_LOGIN_PREFER_DEFAULT = 0;
	/**
	 * Same value 0 as JHH_LOGIN_PREFER_DEFAULT, so GetLoginPreference reports always-auto until
	 * SetLoginPreference commits another value.
	 */
	public static final int JHH_LOGIN_PREFER_ALWAYS_AUTO = 0;
	public static final int JHH_LOGIN_PREFER_ALWAYS_MANUALLY = 1;
	

	/**
	 * Shared instance created by getInstance; stays null until the first call with a non-null
	 * Context.
	 */
	private static UserPreferences mInstance = null;
	/**
	 * Stays null when the constructor got a null Context; every accessor checks it before use.
	 */
	private SharedPreferences mShared = null;
	private Context mContext = null;
	
	/**
	 * Name of the store file opened in private mode; changing it makes every previously saved
	 * value unreachable.
	 */
	private final String JHH_SHARED_PREFERENCE_NAME = "com.ralbera.xcard.sharepreferences";
	/**
	 * Keys for the last login: the textual id, that id parsed to an int, the account name and the
	 * password, all written together by setLastLoginAccount.
	 */
	private final String JHH_LAST_LOGIN_USER_ID = "UserId";
	private final String JHH_LAST_LOGIN_REAL_USER_ID = "real_UserId";
	private final String JHH_LAST_LOGIN_USER = "User";
	private final String JHH_LAST_LOGIN_PASSWORD = "Password";
	private final String JHH_LOGIN_PREFERENCE = "LoginPreference";
	private static final String JHH_SYC_DELAY_TIME = "SyncDelayTime";
	/**
	 * Coordinates are kept as ints holding degrees times one million; see setLocation.
	 */
	private static final String JHH_LATITUDE_E6 = "Latitude_e6";
	private static final String JHH_LONGITUDE_E6 = "Longitude_e6";
	private static final int JHH_DEFAULT_LATITUDE_E6 = 0;
	private static final int JHH_DEFAULT_LONGITUDE_E6 = 0;
	private static final String JHH_LOCATION_IS_FROM_GPS = "Location_is_from_gps";
	private static final String JHH_LAST_MAINWINDOW_TAB_INDEX = "Last_tab_index";
	
	/**
	 * Keys for card-exchange switches, whose getters use different defaults: auto receive true,
	 * save to phonebook false, just received false, auto reply false.
	 */
	private static final String JHH_EXHCANGE_CARDS_AUTO_RECV = "jhh_exchange_card_auto_recv";
	private static final String JHH_EXHCANGE_CARDS_SAVE_TO_PHONEBOOK = "jhh_exchange_card_save_to_phonebook";
	
	/**
	 * Read with default true, so offline mode reads as on until SetIsOfflineMode(false) is
	 * committed.
	 */
	private static final String JHH_OFFLINE_MODE = "jhh_offline_mode";
	private static final String JHH_LAST_SERVER_NOFITY_ACTION_ID = "Last_server_notify_action_id";
	private static final String JHH_EXHCANGE_CARDS_JUST_RECV = "jhh_exchange_card_just_recv";
	private static final String JHH_EXHCANGE_CARDS_AUTO_REPLY = "jhh_exchange_card_auto_reply";
	private static final String JHH_LOCATION_ADDRESS = "jhh_location_addr";
	
	/**
	 * Address parts are separate keys, each read with default null and stored independently of the
	 * full address under JHH_LOCATION_ADDRESS.
	 */
	private static final String JHH_LOCATION_ADDRESS_COUNTRY = "jhh_location_addr_country";
	private static final String JHH_LOCATION_ADDRESS_PROVINCE = "jhh_location_addr_province";
	private static final String JHH_LOCATION_ADDRESS_CITY = "jhh_location_addr_city";
	private static final String JHH_PHONE_OWNER_CHECK_CODE = "jhh_phone_owner_check_code";
	
//存储是否需要更新
	private static final String JHH_APK_VERSION_IS_NEED_UPDATE = "jhh_apk_version_is_need_update";
	//更新数据信息提示
	private static final String JHH_APK_VERSION_MODIFY_INFO = "jhh_apk_version_modify_info";
	//更新数据的下载路径
	private static final String JHH_APK_VERSION_DOWNLOAD_URL = "jhh_apk_version_download_url";
	//数据下载到本地之后的存放路径
	private static final String JHH_APK_VERSION_DOWNLOAD_FILE_PATH = "jhh_apk_version_download_file_path";
	
	//设置更新的类型(1-> just by wifi, 2->all, 3-> not)
	private static final String JHH_APK_UPDATE_TYPE = "jhh_apk_update_type";
	
	//在下次startup之后安装本次已经下载好的apk安装包
	private static final String JHH_APK_VERSION_INSTALL_NEXT_TIME = "jhh_apk_version_install_next_time";
	/**
	 * Update-type values; the default equals JHH_APK_UPDATE_AUTO_JUST_WIFI, and
	 * setVersionUpdateType replaces any other number with it.
	 */
	public static final int JHH_APK_UPDATE_DEFAULT = 1;
	public static final int JHH_APK_UPDATE_AUTO_JUST_WIFI = 1;
	public static final int JHH_APK_UPDATE_AUTO = 2;
	public static final int JHH_APK_UPDATE_MANUALLY = 3;
	
	//来自于服务器默认名片的显示路径
	private final static String JHH_DEFAULT_CARD_SLIDE_URL = "http://maker.example/XCardServer/image/back_photo.jpg";
	/**
	 * Key for the saved slide URL; GetDefaultCardSlideUrl falls back to the constant above when
	 * this key is missing.
	 */
	private final static String JHH_BUNDLE_DEFALUT_CARD_SLIDE_URL = "jhh_default_card_slide_url";
	//名片循环显示的最多数量
	public static final int JHH_DEFAULT_SLIDE_NUM_LIMIT = 1;
	/**
	 * Both limit keys are read with a default of 1 and store whatever int their setter is given.
	 */
	private final static String JHH_BUNDLE_SLIDE_NUM_LIMIT = "jhh_slide_num_limit";
	//app 拥有者允许拥有的名片上限数量
	public static final int JHH_DEFAULT_CARD_NUM_LIMIT = 1;
	private final static String JHH_BUNDLE_CARD_NUM_LIMIT = "jhh_card_num_limit";
	
	/**
	 * First-use flags: their setters only write false and their getters default to true, so each
	 * reads true until its setter commits once.
	 */
	private static final String KHH_XCARD_FIRST_MODIFY_CARD = "user_first_modift_card";
	private static final String KHH_XCARD_FIRST_ENTRY_CONTATC_CARD_LIST = "user_first_entry_contatc_card_list";
	/**
	 * Written with any boolean by setNextExitNotify and read with default false.
	 */
	private static final String KHH_XCARD_NEXT_EXIT_NOTIFY = "user_next_notify_exit";
	
	/**
	 * Holds one logo entry for one user at a time: saving while another user is logged in
	 * overwrites the previous user's entry.
	 */
	private static final String KHH_XCARD_COMPANY_LOGO_URI = "user_company_logo_uri";
	
	/**
	 * Opens the store with the given Context; with a null Context it only logs an error and leaves
	 * both fields null, so the object works but stores nothing.
	 */
	public UserPreferences(Context context)
	{
		if (context == null)
		{
			Log.e("XCard Project", "UserPreferences(), context shouldn't be null!");
		}
		else
		{
			mContext = context;
			mShared = mContext.getSharedPreferences(JHH_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Builds the instance on the first call from the application Context, so it does not hold on
	 * to an Activity; later Context arguments are ignored, and a null Context before the first
	 * build returns null.
	 */
	public static UserPreferences getInstance(Context context)
	{
		if (mInstance == null && context != null)
			mInstance = new UserPreferences(context.getApplicationContext());
		return mInstance;
	}
	
	/**
	 * @param userId : may be null, then function can retrive user id from DB by userName(userAccount)
	 */
	public boolean setLastLoginAccount(String userId,String userAccount, String pwd)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit();
			if (editor != null)
			{
				if (userAccount != null)
					editor.putString(JHH_LAST_LOGIN_USER, userAccount);
				if (pwd != null)
					editor.putString(JHH_LAST_LOGIN_PASSWORD, pwd);
				
				// The lookup runs only when no id was passed; a null account is handed straight to
				// UserDBManager.
				if (userId == null)
					userId = getUserId(userAccount);
				if (userId != null)
				{
					editor.putString(JHH_LAST_LOGIN_USER_ID, userId);
					int real_user_id = UserDataControl.getInstance(mContext).parseUserId(userId);
					editor.putInt(JHH_LAST_LOGIN_REAL_USER_ID, real_user_id);
				}
				
				// All puts land in one commit, so account, password and ids are saved together or
				// not at all.
				bRet = editor.commit();
			}
		}
		return bRet;
	}

	// looks the user id up in the local user database
	private String getUserId(String userAccount)
	{
		String user_id = null;
		UserDBManager userDBManager = UserDBManager.getInstance(mContext.getApplicationContext());
		if (userDBManager != null){
			user_id = userDBManager.getUserID(userAccount);
		}
		return user_id;
	}
	
	public String GetLastLoginUser()
	{
		return null != mShared ? mShared.getString(JHH_LAST_LOGIN_USER, null)
				: null;
	}
	/**
	 * Returns -1 when nothing was saved or no store exists; setUserCompanyLogoUri treats any
	 * negative value as no logged-in user.
	 */
	public int GetLastLoginRealUserId(){
		return null != mShared ? mShared.getInt(JHH_LAST_LOGIN_REAL_USER_ID, -1)
				: -1;
	}

	public String GetLastLoginPwd()
	{
		return null != mShared ? mShared.getString(JHH_LAST_LOGIN_PASSWORD,
				null) : null;
	}
	
	// may be null
	public String GetLastLoginUserId(){
		return null != mShared ? mShared.getString(JHH_LAST_LOGIN_USER_ID,
				null) : null;
	}

	/**
	 * Stores the value as given, without checking it against the JHH_LOGIN_PREFER constants.
	 */
	public boolean SetLoginPreference(int Preference)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit();
			if (editor != null)
			{
				editor.putInt(JHH_LOGIN_PREFERENCE, Preference);
				bRet = editor.commit();
			}
		}
		return bRet;
	}

	/**
	 * Returns JHH_LOGIN_PREFER_DEFAULT (0) when the key is unset or no store exists.
	 */
	public int GetLoginPreference()
	{
		return null != mShared ? mShared.getInt(JHH_LOGIN_PREFERENCE,
				JHH_LOGIN_PREFER_DEFAULT) : JHH_LOGIN_PREFER_DEFAULT;
	}
	
	/**
	 * Any long, including zero or a negative value, is stored unchanged.
	 */
	public boolean SetSyncDelayTime(long Delay)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putLong(JHH_SYC_DELAY_TIME, Delay); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}

	public long GetSyncDelayTime()
	{
		return null != mShared ? mShared.getLong(JHH_SYC_DELAY_TIME,
				JHH_SYNC_DELAY_TIME_DEFAULT) : JHH_SYNC_DELAY_TIME_DEFAULT;
	}
	
	/**
	 * Scales each degree value by one million and truncates toward zero: 31.2304567 becomes
	 * 31230456, dropping digits past the sixth decimal. Values within ±180 degrees give at most
	 * ±180000000, well inside int range. The GPS flag goes into the same commit.
	 */
	public boolean setLocation(double latitude, double longitude, boolean isFromGps)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putInt(JHH_LATITUDE_E6, (int)(latitude * 1E6)); 
				editor.putInt(JHH_LONGITUDE_E6, (int)(longitude * 1E6)); 
				editor.putBoolean(JHH_LOCATION_IS_FROM_GPS, isFromGps);
				bRet = editor.commit();
			}
		}
		return bRet;
	}

	/**
	 * Divides the stored int by 1E6, so 31230456 reads back as 31.230456; an unset key or a
	 * missing store gives 0.0.
	 */
	public double getLatitude()
	{
		return null == mShared ? 0 :
			mShared.getInt(JHH_LATITUDE_E6, JHH_DEFAULT_LATITUDE_E6) / 1E6;
	}
	public double getLongitude()
	{
		return null == mShared ? 0 :
			mShared.getInt(JHH_LONGITUDE_E6, JHH_DEFAULT_LONGITUDE_E6) / 1E6;
	}	
	public boolean getIsLocationFromGPS(){
		return null != mShared ?  mShared.getBoolean(JHH_LOCATION_IS_FROM_GPS, false) : false;
	}
	
	public boolean SetMainWindowLastTabIndex(int TabIndex)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putInt(JHH_LAST_MAINWINDOW_TAB_INDEX, TabIndex); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public int GetMainWindowLastTabIndex()
	{
		return null != mShared ? mShared.getInt(JHH_LAST_MAINWINDOW_TAB_INDEX,
				JHH_DEFAULT_MAINWINDOW_TAB_INDEX) : JHH_DEFAULT_MAINWINDOW_TAB_INDEX;
	}
	
	
	public boolean SetCardAutoRecv(boolean isAutoRecv)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(JHH_EXHCANGE_CARDS_AUTO_RECV, isAutoRecv); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	/**
	 * Defaults to true, so it reads true until SetCardAutoRecv(false) is committed.
	 */
	public boolean GetCardAutoRecv()
	{
		return null != mShared ? mShared.getBoolean(JHH_EXHCANGE_CARDS_AUTO_RECV, true) : true;
	}
	
	public boolean SetAutoSaveToPhonebook(boolean isAutoSaveToPhonebook)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(JHH_EXHCANGE_CARDS_SAVE_TO_PHONEBOOK, isAutoSaveToPhonebook); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean GetAutoSaveToPhonebook()
	{
		return null == mShared ? true : mShared.getBoolean(JHH_EXHCANGE_CARDS_SAVE_TO_PHONEBOOK, false);
	}
	
	public boolean SetIsOfflineMode(boolean isOfflineMode)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(JHH_OFFLINE_MODE, isOfflineMode); 
				bRet = editor.commit();
			}
		}
		return bRet;
	} 
	public boolean GetIsOfflineMode()
	{
		return null != mShared ? mShared.getBoolean(JHH_OFFLINE_MODE, true) : true;
	}
	
	/**
	 * Passing null removes the key, after which getTemporaryLogoPath returns an empty string.
	 */
	public boolean setTemporaryLogoPath(String sPath)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_TEMP_LOGO_IMAGE_PATH, sPath); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	/**
	 * Returns an empty string when no path was saved but null when no store exists, so callers
	 * must handle both.
	 */
	public String getTemporaryLogoPath()
	{
		return null != mShared ?  mShared.getString(JHH_TEMP_LOGO_IMAGE_PATH, "") : null; 
	}
	
	public boolean setLastServerNotifyActionId(long actionId)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putLong(JHH_LAST_SERVER_NOFITY_ACTION_ID, actionId); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	/**
	 * Returns 0 when no action id has been saved yet.
	 */
	public long getLastServerNotifyActionId()
	{
		return null != mShared ? mShared.getLong(JHH_LAST_SERVER_NOFITY_ACTION_ID, 0) : 0; 
	}
	public boolean setJustRecvCard(boolean isJustRecv)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(JHH_EXHCANGE_CARDS_JUST_RECV, isJustRecv); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getJustRecvCard(){
		return null != mShared ? mShared.getBoolean(JHH_EXHCANGE_CARDS_JUST_RECV, false) : false; 
	}

	public boolean setAutoReplyCard(boolean isAuto)
	{
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(JHH_EXHCANGE_CARDS_AUTO_REPLY, isAuto); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getAutoReplyCard(){
		return null != mShared ? mShared.getBoolean(JHH_EXHCANGE_CARDS_AUTO_REPLY, false) : false; 
	}
	
	/**
	 * Address setters store the text as given; null removes the key, and the matching getter then
	 * returns null.
	 */
	public boolean setLocationAddress(String address){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_LOCATION_ADDRESS, address); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getLocationAddress(){
		return null != mShared ? mShared.getString(JHH_LOCATION_ADDRESS, null) : null; 
	}
	
	public boolean setLocationAddressCountry(String country){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_LOCATION_ADDRESS_COUNTRY, country); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getLocationAddressCountry(){
		return null != mShared ? mShared.getString(JHH_LOCATION_ADDRESS_COUNTRY, null) : null; 
	}
	public boolean setLocationAddressProvince(String province){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_LOCATION_ADDRESS_PROVINCE, province); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getLocationAddressProvince(){
		return null != mShared ? mShared.getString(JHH_LOCATION_ADDRESS_PROVINCE, null) : null; 
	}
	public boolean setLocationAddressCity(String city){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_LOCATION_ADDRESS_CITY, city); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getLocationAddressCity(){
		return null != mShared ? mShared.getString(JHH_LOCATION_ADDRESS_CITY, null) : null; 
	}
	public boolean setPhoneOwnerCheckCode(String code){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_PHONE_OWNER_CHECK_CODE, code); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getPhoneOwnerCheckCode(){
		return null != mShared ? mShared.getString(JHH_PHONE_OWNER_CHECK_CODE, null) : null; 
	}
	
	public boolean setIsNeedUpdateVersion(boolean isNeed) {
		boolean bRet = false;
		if (null != mShared) {
			Editor editor = mShared.edit();
			if (editor != null) {
				editor.putBoolean(JHH_APK_VERSION_IS_NEED_UPDATE, isNeed);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getIsNeedUpdateVersion() {
		return null != mShared ? mShared.getBoolean(
				JHH_APK_VERSION_IS_NEED_UPDATE, false) :false;
	}
	
	public boolean setVersionModifyInfo(String info) {
		boolean bRet = false;
		if (null != mShared) {
			Editor editor = mShared.edit();
			if (editor != null) {
				editor.putString(JHH_APK_VERSION_MODIFY_INFO, info);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	/**
	 * The version text, download URL and file path getters all return null when nothing was saved.
	 */
	public String getVersionModifyInfo() {
		return null != mShared ? mShared.getString(
				JHH_APK_VERSION_MODIFY_INFO, null) : null;
	}

	
	public boolean setVersionDownloadUrl(String url) {
		boolean bRet = false;
		if (null != mShared) {
			Editor editor = mShared.edit();
			if (editor != null) {
				editor.putString(JHH_APK_VERSION_DOWNLOAD_URL, url);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getVersionDownloadUrl() {
		return null != mShared ? mShared.getString(
				JHH_APK_VERSION_DOWNLOAD_URL, null) : null;
	}
	
	public boolean setVersionDownloadFilePath(String path) {
		boolean bRet = false;
		if (null != mShared) {
			Editor editor = mShared.edit();
			if (editor != null) {
				editor.putString(JHH_APK_VERSION_DOWNLOAD_FILE_PATH, path);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public String getVersionDownloadFilePath() {
		return null != mShared ? mShared.getString(
				JHH_APK_VERSION_DOWNLOAD_FILE_PATH, null) : null;
	}
	
	/**
	 * Only 1, 2 and 3 are stored as given; any other number, such as 0 or 7, is saved as
	 * JHH_APK_UPDATE_DEFAULT (1), so this setter only ever writes 1, 2 or 3.
	 */
	public boolean setVersionUpdateType(int type) {
		boolean bRet = false;
		if (null != mShared) {
			Editor editor = mShared.edit();
			if (editor != null) {
				if(JHH_APK_UPDATE_AUTO_JUST_WIFI == type ||
						JHH_APK_UPDATE_AUTO == type ||
						JHH_APK_UPDATE_MANUALLY == type){
					editor.putInt(JHH_APK_UPDATE_TYPE, type);
				}else{
					editor.putInt(JHH_APK_UPDATE_TYPE, JHH_APK_UPDATE_DEFAULT);
				}
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public int getVersionUpdateType() {
		return null != mShared ? mShared.getInt(
				JHH_APK_UPDATE_TYPE, JHH_APK_UPDATE_DEFAULT) : JHH_APK_UPDATE_DEFAULT;
	}
	public boolean setVersionInstallNextTime(boolean isNeed) {
		boolean bRet = false;
		if (null != mShared) {
			Editor editor = mShared.edit();
			if (editor != null) {
				editor.putBoolean(JHH_APK_VERSION_INSTALL_NEXT_TIME, isNeed);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getVersionInstallNextTime() {
		return null != mShared ? mShared.getBoolean(
				JHH_APK_VERSION_INSTALL_NEXT_TIME, false) :false;
	}

	
	public boolean SetDefaultCardSlideUrl(String defaultUrl){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_BUNDLE_DEFALUT_CARD_SLIDE_URL, defaultUrl); 
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	/**
	 * Returns the built-in server image URL both when no store exists and when no URL was saved.
	 */
	public String GetDefaultCardSlideUrl(){
		return null == mShared ? JHH_DEFAULT_CARD_SLIDE_URL :
			mShared.getString(JHH_BUNDLE_DEFALUT_CARD_SLIDE_URL, JHH_DEFAULT_CARD_SLIDE_URL);
	}
	
	/**
	 * Any int, including zero or a negative one, is stored unchanged; GetCardSlideNumLimit falls
	 * back to 1 only when the key is absent.
	 */
	public boolean SetCardSlideNumLimit(int limit){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putInt(JHH_BUNDLE_SLIDE_NUM_LIMIT, limit);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public int GetCardSlideNumLimit(){
		return null == mShared ? JHH_DEFAULT_SLIDE_NUM_LIMIT :
			mShared.getInt(JHH_BUNDLE_SLIDE_NUM_LIMIT, JHH_DEFAULT_SLIDE_NUM_LIMIT);
	}
	
	/**
	 * Same as the slide limit: the value is stored unchecked and GetCardNumLimit falls back to 1.
	 */
	public boolean SetCardNumLimit(int limit){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putInt(JHH_BUNDLE_CARD_NUM_LIMIT, limit);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public int GetCardNumLimit(){
		return null == mShared ? JHH_DEFAULT_CARD_NUM_LIMIT :
			mShared.getInt(JHH_BUNDLE_CARD_NUM_LIMIT, JHH_DEFAULT_CARD_NUM_LIMIT);
	}
	
	// clears only the saved password, won't affect GetIsOfflineMode();
	public void logoff()
	{
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putString(JHH_LAST_LOGIN_PASSWORD, null);
				editor.commit();
			}
		}
	}
	
	/**
	 * Always writes false and nothing in this class writes true back, so once committed
	 * getFirstModifyCard stays false.
	 */
	public boolean setFirstModifyCard(){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(KHH_XCARD_FIRST_MODIFY_CARD, false);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getFirstModifyCard(){
		return null != mShared ? mShared.getBoolean(KHH_XCARD_FIRST_MODIFY_CARD,
				true) : true;
	}
	
	/**
	 * Works like setFirstModifyCard: a one-way switch from the default true to false.
	 */
	public boolean setFirstEntryContactCardList(){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(KHH_XCARD_FIRST_ENTRY_CONTATC_CARD_LIST, false);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getFirstEntryContactCardList(){
		return null != mShared ? mShared.getBoolean(KHH_XCARD_FIRST_ENTRY_CONTATC_CARD_LIST,
				true) : true;
	}
	
	public boolean setNextExitNotify(boolean isNextExitNotify){
		boolean bRet = false;
		if (null != mShared)
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				editor.putBoolean(KHH_XCARD_NEXT_EXIT_NOTIFY, isNextExitNotify);
				bRet = editor.commit();
			}
		}
		return bRet;
	}
	public boolean getNextExitNotify(){
		return null != mShared ? mShared.getBoolean(KHH_XCARD_NEXT_EXIT_NOTIFY,
				false) : false;
	}
	
	// stored as "<realUserId>,<logoUri>"
	public boolean setUserCompanyLogoUri(final String logoUri){
		boolean bRet = false;
		if (null != mShared && null != logoUri && (logoUri.trim().length() > 0))
		{
			Editor editor = mShared.edit(); 
			if (editor != null)
			{
				int cur_user_id = GetLastLoginRealUserId();
				if (cur_user_id >= 0){
					StringBuilder bundle = new StringBuilder();
					if (null != bundle){
						bundle.append(cur_user_id);
						bundle.append(",");
						bundle.append(logoUri);
						editor.putString(KHH_XCARD_COMPANY_LOGO_URI, bundle.toString());
						bRet = editor.commit();
					}
				}
			}
		}
		return bRet;
	}
	/**
	 * Splits the stored text on commas and needs exactly two parts whose first matches the current
	 * numeric user id, else returns null. With "5,abc.png", user 5 gets "abc.png" and user 6 gets
	 * null; a URI containing a comma splits into more than two parts and also yields null.
	 */
	public String getUserCompanyLogoUri(){
		String ret = null;
		if (null != mShared)
		{
			String src_bundle = mShared.getString(KHH_XCARD_COMPANY_LOGO_URI, null);
			if (null != src_bundle && (src_bundle.trim().length() > 0)){
				String[] sp_bundle = src_bundle.split(",");
				if (null != sp_bundle && (2 == sp_bundle.length)){
					int cur_user_id = GetLastLoginRealUserId();
					// Compares the trimmed text with the id's decimal string, so " 5" matches id
					// 5; letter case plays no part for digits.
					if (sp_bundle[0].trim().equalsIgnoreCase(String.valueOf(cur_user_id))){
						ret = sp_bundle[1];
					}
				}
			}
		}
		return ret;
	}
}
