/*
 * Progress screen that performs the login carried in its intent extras and then opens the main
 * window or returns to LoginActivity. With a network it logs in online on a pool thread under a
 * 60-second timeout; without one it checks offline credentials directly on the calling thread.
 * Outcomes from worker or timer threads are posted through mHandler before any activity switch.
 * After an online success it opens the main window at once, while syncing, fetching cards,
 * presetting the template and uploading device info in the background, and it signals the end of
 * sync by broadcast.
 */
package com.obtedor.xcard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;
import com.obtedor.xcard.activity.implement.LogingingActivityImpl;
import com.obtedor.xcard.activity.interfaces.LoginingActivityInterface;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginingActivity extends XCardBaseActivity {

    public static final String KHH_ACCOUNT_TYPE_ID = "ID";
    public static final String KHH_ACCOUNT_TYPE_MOBILE = "MOBILE";

    public static final String KHH_LOGINING_BUNDLE_USER = "user";
    public static final String KHH_LOGINING_BUNDLE_PWD = "pwd";
    public static final String KHH_LOGINING_BUNDLE_TYPE = "type";

    private String mUser = null;
    private String mPwd = null;
    private String mType = null;

    /**
     * Timeout in milliseconds for the online attempt: 60000 ms, that is 60 seconds, before the
     * timer reports failure.
     */
    private static final int KHH_LOGIN_WAIT_TIME = 60000;

    private MyImageView mLogoImageView = null;

    private LoginingActivityInterface mApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logining);
        mApi = LogingingActivityImpl.getInstance(this);
        mLogoImageView = ((MyImageView) findViewById(R.id.logining_activity_myImageView_company_logo));
        doLogin();
    }

    private void doLogin() {
        // Missing or empty extras go straight back to LoginActivity with the failure flag set.
        if (!initAccount()) {
            doLoginFail();
        } else {

            // The cached company logo is shown only when the incoming user matches the last stored
            // login, so it belongs to this account.
            if (mUserPreferences != null && checkLoginUser()) {
                String strLogoUri = mUserPreferences.getUserCompanyLogoUri();
                if (strLogoUri != null && strLogoUri.trim().length() > 0) {
                    Bitmap bm = getImageFromCache(strLogoUri, -1, -1);
                    if (bm != null && mLogoImageView != null) {
                        mLogoImageView.setImageBitmap(bm);
                    }
                }
            }

            if (NetworkUtil.IsNetworkAvailable(this)) {
                doLoginOnline();
            } else {
                doLoginOffline();
            }
        }
    }

    private boolean checkLoginUser() {
        // For ID type the user string must equal the stored last real user id, which must be
        // positive; for example id 42 matches user "42". For MOBILE it compares against the stored
        // last user name, ignoring case. Any other type returns false.
        if (mUserPreferences != null && mUser != null && mUser.trim().length() > 0 && mType != null) {
            if (mType.equalsIgnoreCase(KHH_ACCOUNT_TYPE_ID)) {
                int id = mUserPreferences.GetLastLoginRealUserId();
                return (id > 0 && mUser.equalsIgnoreCase(String.valueOf(id)));
            } else if (mType.equalsIgnoreCase(KHH_ACCOUNT_TYPE_MOBILE)) {
                String strLastUser = mUserPreferences.GetLastLoginUser();
                return (strLastUser != null && strLastUser.equalsIgnoreCase(mUser));
            }
        }
        return false;
    }

    protected void doLoginOnline() {
        final Timer t = new Timer();
        // Shared between the timer and the worker thread; whichever wins compareAndSet from false
        // to true reports the outcome, and the other does nothing. For example, if LoginOnline
        // returns after 70 s, the timer has already reported failure at 60 s and the late result
        // is dropped.
        final AtomicBoolean finished = new AtomicBoolean(false);
        if (t != null) {
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (finished.compareAndSet(false, true)) {
                        doLoginFail();
                    }
                }
            }, KHH_LOGIN_WAIT_TIME);
        }

        KhhNetThreadPool pool = KhhNetThreadPool.getInstance();
        if (pool != null) {
            pool.runInThread(new Runnable() {

                @Override
                public void run() {
                    if (mApi != null) {
                        boolean bLogin = mApi.LoginOnline(mType, mUser, mPwd);
                        // Cancels the timeout as soon as LoginOnline returns; the flag below still
                        // guards the race where the timer fired just before.
                        t.cancel();
                        if (!finished.compareAndSet(false, true)) {
                            return;
                        }
                        if (bLogin) {
                            doLoginSuccess(false);
                        } else {
                            doLoginFail();
                        }
                    }
                }

            });
        }
    }

    protected void doLoginOffline() {
        if (mApi != null) {
            // Runs synchronously on the calling thread, the UI thread when reached from onCreate,
            // and its outcome is then posted through mHandler.
            if (mApi.LoginOffline(mUser, mPwd)) {
                doLoginSuccess(true);
            } else {
                doLoginFail();
            }
        }
    }

    private boolean initAccount() {
        Intent it = getIntent();
        if (it != null) {
            Bundle bun = it.getExtras();
            if (bun != null) {
                if (bun.containsKey(KHH_LOGINING_BUNDLE_USER) && bun.containsKey(KHH_LOGINING_BUNDLE_PWD)
                        && bun.containsKey(KHH_LOGINING_BUNDLE_TYPE)) {
                    String strUser = bun.getString(KHH_LOGINING_BUNDLE_USER);
                    String strPwd = bun.getString(KHH_LOGINING_BUNDLE_PWD);
                    String strType = bun.getString(KHH_LOGINING_BUNDLE_TYPE);
                    // All three values must be non-empty; a single empty one makes the whole login
                    // fail.
                    if (strUser != null && strUser.length() > 0 && strPwd != null && strPwd.length() > 0
                            && strType != null && strType.length() > 0) {
                        mUser = strUser;
                        mPwd = strPwd;
                        mType = strType;
                        Log.d("XCard Project", "LoginingActivity.java, initAccount(),"
                                + "has outside input user:" + strUser);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void doLoginFail() {
        if (mHandler != null) {
            // Posted because this can run on the timer thread or on a pool thread, while the
            // activity switch in jumpToLogin is done on the handler's thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    jumpToLogin();
                }

            });
        }
    }

    private void jumpToLogin() {
        Intent intent = new Intent(LoginingActivity.this, LoginActivity.class);
        Bundle bun = new Bundle();
        // Sends the credentials back under the keys LoginActivity reads, so it can refill the
        // fields; status false triggers its failure toast.
        bun.putString(KHH_LOGINING_BUNDLE_USER, mUser);
        bun.putString(KHH_LOGINING_BUNDLE_PWD, mPwd);
        bun.putString(KHH_LOGINING_BUNDLE_TYPE, mType);
        bun.putBoolean(LoginActivity.KHH_LOGIN_BUNDLE_LOGIN_STATUS, false);
        intent.putExtras(bun);
        startActivity(intent);
        finish();
    }

    private void doLoginSuccess(final boolean isOfflineMode) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    afterLoginSuccess(isOfflineMode);
                }

            });
        }
    }

    private void afterLoginSuccess(boolean isOfflineMode) {
        // Stores the offline-mode flag before routing to either success path.
        storeInfo(isOfflineMode);
        if (isOfflineMode) {
            doAfterOfflineLoginSuccess();
        } else {
            doAfterOnlineLoginSuccess();
        }
    }

    protected void doAfterOfflineLoginSuccess() {
        jumpToMyCard();
    }

    protected void doAfterOnlineLoginSuccess() {
        KhhNetThreadPool pool = KhhNetThreadPool.getInstance();
        if (pool != null) {
            // Raised before the background work is queued and cleared in the post below;
            // jumpToMyCard runs straight away, so the main window can open while the flag is still
            // true.
            MainWindowActivity.mIsSyncing = true;
            pool.runInThread(new Runnable() {

                @Override
                public void run() {
                    final int newContactCard = sync();

                    // The card count is read after sync() has run.
                    int iCount = mApi.getMyCardCount();
                    if (iCount == 0) {
                        // no card stored locally yet
                        mApi.syncMyCard();
                    }

                    presetDefaultTemplate();

                    // The sync flag is cleared before the broadcast, which carries the number of
                    // new contact cards returned by sync(); both on the UI thread, where the main
                    // window checks the flag when it registers its receiver.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainWindowActivity.mIsSyncing = false;
                            MainWindowBroadCastReceiver.sendBroadcast(LoginingActivity.this,
                                    14, newContactCard);
                        }
                    });

                    // Runs after the completion broadcast has been posted, so it does not delay
                    // the end-of-sync signal.
                    uploadDeviceInfo();
                }
            });
            jumpToMyCard();
        }
    }

    protected void presetDefaultTemplate() {
        if (mApi != null) {
            mApi.presetDefaultTemplate();
        }
    }

    private int sync() {
        if (mApi != null) {
            return mApi.sync();
        }

        return 0;
    }

    private void storeInfo(boolean isOfflineMode) {
        if (mUserPreferences == null) {
            // Without user preferences this takes the failure path back to LoginActivity.
            doLoginFail();
        } else {
            mUserPreferences.SetIsOfflineMode(isOfflineMode);
        }
    }

    private void jumpToMyCard() {
        Intent it = new Intent(this, MainWindowActivity.class);
        if (it != null) {
            startActivity(it);
            finish();
        }
    }

    private boolean startLocationService() {
        if (mApi != null) {
            return mApi.startLocationService();
        }
        return false;
    }

    private boolean stopLocationService() {
        if (mApi != null) {
            return mApi.stopLocationService();
        }
        return false;
    }

    private boolean uploadDeviceInfo() {
        if (mApi != null) {
            return mApi.uploadDeviceInfo();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
