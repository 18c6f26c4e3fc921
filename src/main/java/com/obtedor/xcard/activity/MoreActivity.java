/*
 * Builds a settings screen of tappable rows and toggle buttons, and routes every row's touch
 * through one dispatcher that switches on the touched view's id. Toggle rows show values read from
 * the inherited user preferences and write them back when flipped. Other rows open activities,
 * show dialogs built through AlertDialogUtil, or start an update check. The update-type row
 * records a pending request code before its alert opens, and the next window focus gain uses that
 * code to refresh the update-mode label. A successful password change result, or a confirmed
 * log-out, ends the whole process through System.exit.
 */
package com.obtedor.xcard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.SignInImpl;
import com.obtedor.xcard.activity.interfaces.SignInInterface;
import com.obtedor.xcard.apk.CheckApkVersion;
import com.obtedor.xcard.http.api.account.LoginAPI;
import com.obtedor.xcard.sms.KhhSmsManager;
import com.obtedor.xcard.ui.AlwaysMarqueeTextView;
import com.obtedor.xcard.ui.alert.RecommendAlert;
import com.obtedor.xcard.ui.alert.SetUpdateTypeAlert;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.util.SystemUtil;

/**
 * More Activity
 */
public class MoreActivity extends XCardBaseActivity{
    
	/**
	 * Request code passed to startActivityForResult for the password change screen;
	 * onActivityResult ends the process when this code comes back with RESULT_OK.
	 */
	private final int KHH_XCARD_REQUESTCODE_CHANGE_PWD = 100;
	/**
	 * Never passed to an activity; it is stored in mRequestCode while the update-type alert is
	 * open, so onWindowFocusChanged knows the label must be re-read.
	 */
	private final int KHH_XCARD_REQUESTCODE_UPDATE_TYPE_SETTING = 101;
	/**
	 * 0 means nothing is pending; touchItem sets it to the update-setting code and
	 * onWindowFocusChanged resets it to 0 after the refresh.
	 */
	private int mRequestCode = 0;
	
	/**
	 * Holds the dialog returned by showCheckDialog so hideCheckDialog can dismiss it; each new
	 * call replaces the reference.
	 */
	private AlertDialog        mAlertDialog   = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_page);
        // Every init helper calls findViewById, so wiring must come after setContentView has
        // inflated the layout.
        initLabelElement();
    }
    
    private void initLabelElement() {
        initElementItem();      
    }
    
    /**
     * Each helper finds its row and attaches the shared touch listener, so every tap on these rows
     * ends in touchItem; toggle rows also read their starting state from preferences here.
     */
    private void initElementItem() {
        initItemChangePassword();
        initBindingMobile();
        initItemSignIn();
        initItemLogoff();
        initItemAutoLogin();
        initItemCheckUpdate();
        initItemUpdateSetting();
        initItemUserguide();
        initItemRecommended();
        initItemContactUs();
        initItemAboutUs();
        initItemAutoReturn();
        initItemAutoSavetoContact();
        initItemMyFriends();
        initItemInviteCode();
    }
    
    /**
     * The row gets a touch listener only when no bound number is shown; when a number is shown the
     * arrow is hidden instead. In both cases the row is then set GONE.
     */
    private void initBindingMobile() {
        RelativeLayout container = (RelativeLayout)findViewById(R.id.more_activity_part1_relativeLayout_binding_mobile);     
        if(!setBindingText()){
            SetRltOnTouchListenser(container);
        }else{
            ImageView arrow = (ImageView)findViewById(R.id.myImageView_binding_mobile);
            if(arrow != null){
                arrow.setVisibility(View.INVISIBLE);
            }
        }
        container.setVisibility(View.GONE);
    }
    
    /**
     * Returns true only when the text view exists, LoginAPI returns an instance and the bound
     * number is non-blank after trim; for example "  " leaves the label unchanged and returns
     * false.
     */
    private boolean setBindingText() {   
        boolean result = false;
        AlwaysMarqueeTextView textView = (AlwaysMarqueeTextView)findViewById(R.id.alwaysMarqueeTextView_binding_mobile);
        if ( textView != null ) {         
            LoginAPI loginAPI = LoginAPI.getInstance(this);
            if (loginAPI != null) {
                String bindingMobile = loginAPI.getBindingMobile();
                if (bindingMobile != null && bindingMobile.trim().length() > 0) {
                    textView.setText(bindingMobile);
                    result = true;
                }
            }
        }
        return result;
    }
    
    private void initItemSignIn() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part0_relativeLayout_sign_in);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemChangePassword() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part1_relativeLayout_change_password);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemLogoff() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part1_relativeLayout_log_out);     
        SetRltOnTouchListenser(Container);
    }
    
    /**
     * Both the row and its toggle get a listener, and touchItem maps both ids to updateAutoLogin,
     * so tapping either one flips the same setting.
     */
    private void initItemAutoLogin() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part1_relativeLayout_auto_login);
        ToggleButton TBtn = (ToggleButton)findViewById(R.id.toggleButton_auto_login_setting);
        // 0 means auto login is enabled
        if (mUserPreferences.GetLoginPreference() == 0) {
            TBtn.setChecked(true);
        } else {
            TBtn.setChecked(false);
        }
        
        // The touch listener consumes every event, so the ToggleButton never toggles itself; its
        // checked state changes only through updateAutoLogin.
        SetTBtnOnTouchListenser(TBtn);
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemCheckUpdate() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part2_relativeLayout_check_update);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemUpdateSetting() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting);
        SetRltOnTouchListenser(Container);
        // false because the view was just laid out; only the focus-change path asks for an
        // invalidate.
        initUpdateTypeTextView(false);
    }
    
    private void initItemUserguide() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part3_relativeLayout_user_guide);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemRecommended() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part3_relativeLayout_friends_recommended);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemContactUs() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part3_relativeLayout_contact_us);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemAboutUs() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part3_relativeLayout_about_us);     
        SetRltOnTouchListenser(Container);
    }
    
    /**
     * Starts from the stored auto-reply flag; touchItem flips the button and the preference
     * together.
     */
    private void initItemAutoReturn() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part4_relativeLayout_auto_feedback_card);
        ToggleButton TBtn = (ToggleButton)findViewById(R.id.toggleButton_auto_feedback_setting);
        if (mUserPreferences.getAutoReplyCard()) {
            TBtn.setChecked(true);
        } else {
            TBtn.setChecked(false);
        }
        
        SetTBtnOnTouchListenser(TBtn);
        SetRltOnTouchListenser(Container);
    }
    
    /**
     * Starts from the stored save-to-phonebook flag; touchItem flips the button and the preference
     * together.
     */
    private void initItemAutoSavetoContact() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part4_relativeLayout_auto_saveto_phonebook);
        ToggleButton TBtn = (ToggleButton)findViewById(R.id.toggleButton_auto_saveto_phonebook_setting);
        if (mUserPreferences.GetAutoSaveToPhonebook()) {
            TBtn.setChecked(true);
        } else {
            TBtn.setChecked(false);
        }
        
        SetTBtnOnTouchListenser(TBtn);
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemMyFriends() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part5_relativeLayout_my_friends);     
        SetRltOnTouchListenser(Container);
    }
    
    private void initItemInviteCode() {
        RelativeLayout Container = (RelativeLayout)findViewById(R.id.more_activity_part6_relativeLayout_invite_code);  
        // Hidden before wiring; the listener stays attached, but a GONE view receives no touches.
        Container.setVisibility(View.GONE);
        SetRltOnTouchListenser(Container);
    }
    
    /**
     * Maps the stored update type to a label: 2 shows update_auto, 3 shows update_manually, and
     * any other value, such as 0 or 1, keeps the Wi-Fi auto label.
     */
    private void initUpdateTypeTextView(boolean isRefresh) {
        TextView textview = (TextView)findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting_text_view);
        if (textview != null) {
            int strID = R.string.update_auto_wifi;
            int type = mUserPreferences.getVersionUpdateType();
            switch (type) {
            case 2:
                strID = R.string.update_auto;
                break;
            case 3:
                strID = R.string.update_manually;
                break;
            default:
                break;
            }
            textview.setText(strID);
            // Only the refresh path calls invalidate after setText.
            if (isRefresh) {
                textview.invalidate();
            }
        }
    }
    
    /**
     * Attaches the listener used by the rows. Only ACTION_UP calls touchItem, so a tap fires once,
     * when the finger lifts.
     */
    private void SetRltOnTouchListenser(RelativeLayout Container) {
        Container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchItem(v);
                        break;
                }
                // Returning true on ACTION_DOWN is what keeps the rest of the gesture, including
                // ACTION_UP, coming to this listener; returning false there would stop the release
                // from arriving.
                return true;
            }
        });
    }
    
    /**
     * Same pattern as the row listener. Because every event is consumed, the button's own click
     * handling never runs, so touchItem is the only place its checked state changes.
     */
    private void SetTBtnOnTouchListenser(ToggleButton TBtn) {
        TBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        touchItem(v);
                        break;
                }
                return true;
            }
        });
    }
    
    /**
     * Picks the action from the touched view's id, so a row and its toggle can share one case. Any
     * exception thrown inside a branch is caught and only logged, leaving the screen as it was.
     */
    private void touchItem(View v) {
        try {
            int iTag = v.getId();
            switch (iTag) {
                case R.id.more_activity_part0_relativeLayout_sign_in:
                    SignInInterface mApi = SignInImpl.getInstance(this);
                    if ( mApi != null ) {
                        int carId = mApi.getCompanyCard();
                        // A value of -2 from getCompanyCard shows a hint toast instead of opening
                        // sign-in; any other value, including 0 or -1, is passed on as the intent
                        // extra.
                        if ( -2 == carId ){
                            ToastUtil.showToast(this, Toast.LENGTH_LONG, R.string.about_sign_in);                           
                        }else {
                            Intent intent = new Intent(this,SignInActivity.class);
                            intent.putExtra("card_id_key_for_intent", carId);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.more_activity_part1_relativeLayout_binding_mobile:
                    perpareBindingMoblie();
                    break;
                case R.id.more_activity_part1_relativeLayout_change_password:
                    Intent intent = new Intent(this,ChangePasswordActivity.class);
                    startActivityForResult(intent, KHH_XCARD_REQUESTCODE_CHANGE_PWD);
                    break;
                case R.id.more_activity_part1_relativeLayout_log_out:
                    prepareLogoff();
                    break;
                case R.id.more_activity_part1_relativeLayout_auto_login:
                case R.id.toggleButton_auto_login_setting:
                    updateAutoLogin();
                    break;
                case R.id.more_activity_part2_relativeLayout_check_update:
                    // The dialog is kept in mAlertDialog so hideCheckDialog can close it.
                    // setIsHomeCheck(false) is set before checkNewVersion runs, so the check runs
                    // in the non-home mode.
                    showCheckDialog(R.string.checking_update);
                    CheckApkVersion checkApkVersion = CheckApkVersion.getInstance(getApplicationContext());
                    if (checkApkVersion != null) {
                        checkApkVersion.setIsHomeCheck(false);
                        checkApkVersion.checkNewVersion();
                    }
                    break;
                case R.id.more_activity_part2_relativeLayout_check_update_setting:
                    SetUpdateTypeAlert setUpdateTypeAlert = new SetUpdateTypeAlert(this);
                    if (setUpdateTypeAlert != null) {
                        // Set before show, so the focus this window regains when the alert closes
                        // triggers the label refresh in onWindowFocusChanged.
                        mRequestCode = KHH_XCARD_REQUESTCODE_UPDATE_TYPE_SETTING;
                        setUpdateTypeAlert.show();
                    }
                    break;
                case R.id.more_activity_part3_relativeLayout_user_guide:
                    Intent intent_feedback = new Intent(this, WebViewActivity.class);
                    int urlResId = getGuideUrl();
                    // getGuideUrl returns one of three string resource ids; the check guards the
                    // getString lookup.
                    if( urlResId > 0){
                        intent_feedback.putExtra("Url", getResources().getString(urlResId));
                        // title is passed as an int resource id, while Url and button_text are
                        // passed as resolved strings.
                        intent_feedback.putExtra("title", R.string.user_guide);
                        intent_feedback.putExtra("button_text", getResources().getString(R.string.more));
                        startActivity(intent_feedback);
                    }
                    break;
                case R.id.more_activity_part3_relativeLayout_friends_recommended:
                    this.showRecommendDialog();
                    break;
                case R.id.more_activity_part3_relativeLayout_contact_us:
                    Intent intent_feedback1 = new Intent(this, WebViewActivity.class);
                    intent_feedback1.putExtra("Url", getResources().getString(R.string.contact_us_url));
                    intent_feedback1.putExtra("title", R.string.contact_us);
                    startActivity(intent_feedback1);
                    break;
                case R.id.more_activity_part3_relativeLayout_about_us:
                    Intent intent_about = new Intent(this, AboutActivity.class);
                    startActivity(intent_about);
                    break;
                case R.id.more_activity_part4_relativeLayout_auto_feedback_card:
                case R.id.toggleButton_auto_feedback_setting:
                    // Looks the toggle up by id instead of using v, so a tap on the row flips the
                    // same button. The button and the preference are always written together so
                    // they stay in step.
                    ToggleButton TBtn = (ToggleButton)findViewById(R.id.toggleButton_auto_feedback_setting);
                    if (TBtn.isChecked()) {
                        TBtn.setChecked(false);
                        mUserPreferences.setAutoReplyCard(false);
                    } else {
                        TBtn.setChecked(true);
                        mUserPreferences.setAutoReplyCard(true);
                    }
                    break;
                case R.id.more_activity_part4_relativeLayout_auto_saveto_phonebook:
                case R.id.toggleButton_auto_saveto_phonebook_setting:
                    // Same flip as the auto-reply case, for the save-to-phonebook setting.
                    ToggleButton TBtn1 = (ToggleButton)findViewById(R.id.toggleButton_auto_saveto_phonebook_setting);
                    if (TBtn1.isChecked()) {
                        TBtn1.setChecked(false);
                        mUserPreferences.SetAutoSaveToPhonebook(false);
                    } else {
                        TBtn1.setChecked(true);
                        mUserPreferences.SetAutoSaveToPhonebook(true);
                    }
                    break;
                case R.id.more_activity_part5_relativeLayout_my_friends:
                    // While MainWindowActivity reports a sync in progress, the parent is asked to
                    // show a waiting dialog instead of opening the friends list. The cast assumes
                    // this screen is hosted in a MainWindowActivity; if the parent is another type
                    // or null, the exception goes to the catch at the end of this method.
                    if (MainWindowActivity.mIsSyncing == false) {
                        Intent intent_friendslist = new Intent(this,FriendsListActivity.class);
                        startActivity(intent_friendslist);
                    } else {
                        ((MainWindowActivity)getParent()).showWaitingDialog();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Only a debug log; the exception itself is not recorded.
            Log.d("MoreActivity", "Error type!");
        }
    }
    
    /**
     * Inverts the toggle and writes the matching preference. Checked becomes unchecked with 1
     * stored; unchecked becomes checked with 0 stored. Both touchItem and the binding notice
     * dialog use it.
     */
    private void updateAutoLogin() {
        ToggleButton TBtn = (ToggleButton)findViewById(R.id.toggleButton_auto_login_setting);
        if (TBtn.isChecked()) {
            TBtn.setChecked(false);
            mUserPreferences.SetLoginPreference(1);
        } else {
            TBtn.setChecked(true);
            mUserPreferences.SetLoginPreference(0);
        }
    }
    
    /**
     * Defaults to the cn guide URL. Only language "zh" with country "TW" picks tw, and "en" with
     * any country picks en. For example, zh-CN, fr or an empty language all keep cn. Comparisons
     * ignore case.
     */
    private int getGuideUrl() {
        int i = R.string.user_guide_url_cn;
        String language = SystemUtil.getLanguage();
        if(language != null && language.length() > 0){
            if(language.equalsIgnoreCase("zh")){
                String countryCode = SystemUtil.getCountryCode();
                if(countryCode != null && countryCode.length() > 0){
                    if(countryCode.equalsIgnoreCase("TW")){
                        i = R.string.user_guide_url_tw;
                    }
                }
            }else if(language.equalsIgnoreCase("en")){
                i = R.string.user_guide_url_en;
            }
        }
        return i;
    }
    
    private void showRecommendDialog() {
        RecommendAlert alert = new RecommendAlert(this);
        if (alert != null) {
            alert.show();
        }
    }
    
    /**
     * Shows a confirm dialog. OK dismisses it and then sends the SMS; Cancel and the back key only
     * dismiss it.
     */
    private void perpareBindingMoblie() {
        AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
        params.mTitleResId = R.string.binding_mobile;
        params.mMessageResId = R.string.binding_mobile_meaage;
        params.mPositiveButtonResId = android.R.string.ok;
        params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                sendSMSToServer();
            }
        };
        params.mNegativeButtonResId = android.R.string.cancel;
        params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        params.mOnCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogUtil.textAlert(this, params);
    }
    
    /**
     * Sends only when the SMS manager exists and a non-blank last-login user id is stored;
     * otherwise it returns without feedback to the user.
     */
    protected void sendSMSToServer() {
        KhhSmsManager manager = KhhSmsManager.getInstance(this);
        String userId = mUserPreferences.GetLastLoginUserId();
        if(manager != null && userId != null && userId.trim().length() > 0){
            manager.sendPhoneNumber(userId);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results other than RESULT_OK skip both the switch and the call to super.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case KHH_XCARD_REQUESTCODE_CHANGE_PWD:
                // A password changed with RESULT_OK ends the process, so the app must be started
                // again.
                exit();
                break;

            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Refreshes on the first focus gain after the update-type alert was opened, then clears
    	// the code so later focus changes skip the refresh.
    	if (hasFocus && KHH_XCARD_REQUESTCODE_UPDATE_TYPE_SETTING == mRequestCode) {
    		initUpdateTypeTextView(true);
    		mRequestCode = 0;
    	}
    }
   
    private void exit() {
        // Ends the whole process with status 0 instead of finishing this activity, so no further
        // lifecycle callbacks run.
        System.exit(0);
    }
    
    /**
     * The message comes from getLogOffMessage. OK dismisses the dialog, calls logoff on the
     * preferences, then ends the process; Cancel and back only dismiss it.
     */
    private void prepareLogoff() {
        AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
        params.mTitleResId = R.string.log_out;
        params.mMessageString = getLogOffMessage();
        params.mPositiveButtonResId = android.R.string.ok;
        params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                mUserPreferences.logoff();
                exit();
            }
        };
        params.mNegativeButtonResId = android.R.string.cancel;
        params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        params.mOnCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogUtil.textAlert(this, params);
    }
    
    /**
     * Builds message1 + last login user + message2. Returns null when mUserPreferences is null. A
     * null user name is appended by StringBuilder as the text "null".
     */
    private String getLogOffMessage() {
        String s = null;
        if ( mUserPreferences != null ) {
            StringBuilder sb = new StringBuilder();
            if ( sb != null ) {
                sb.append(getString(R.string.log_out_message1));
                sb.append(mUserPreferences.GetLastLoginUser());
                sb.append(getString(R.string.log_out_message2));
                s = sb.toString();
            }
        }  
        return s;
    }
    
    /**
     * Returns false when LoginAPI gives no instance; otherwise it returns isBinding.
     */
    private boolean checkBinding() {
        LoginAPI loginAPI = LoginAPI.getInstance(this);
        return loginAPI == null ? false : loginAPI.isBinding();
    }
    
    /**
     * Does nothing when the resource id is 0 or negative. OK dismisses the dialog, then runs
     * prepareLogoff when isLogout is true and updateAutoLogin otherwise.
     */
    private void showBindingNotifyAlert(int meaage, final boolean isLogout) {
        if(meaage > 0){
            AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
            params.mTitleResId = R.string.maps_attention;
            params.mMessageResId = meaage;
            params.mPositiveButtonResId = android.R.string.ok;
            params.mPositiveButtonClickListener = new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if(isLogout){
                        prepareLogoff();
                    }else{
                        updateAutoLogin();
                    }
                }
            };
            params.mNegativeButtonResId = android.R.string.cancel;
            params.mNegativeButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            params.mOnCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialogUtil.textAlert(this, params);
        }
    }
    
    /**
     * Builds the update dialog with a fixed icon and title and the given message, and keeps the
     * returned dialog for hideCheckDialog.
     */
    public void showCheckDialog(int messageResID) {
        AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
        if (params != null) {
            params.mIconResId = R.drawable.notification;
            params.mTitleResId = R.string.update;
            params.mMessageResId = messageResID;
            switch (messageResID) {
                default:
                    break;
            }
        }
        mAlertDialog = AlertDialogUtil.textAlert(this, params);
    }
    
    /**
     * Dismisses the most recent check dialog, if there is one. The field is not cleared, so a
     * later call dismisses the same dialog again.
     */
    public void hideCheckDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
