/*
 * Hosts the app's tabbed main window and coordinates what happens around a data sync, client
 * updates and leaving the app. It builds the tabs in a fixed order and draws their icons,
 * backgrounds and unread badges. It routes two kinds of broadcast: sync, incoming-card and message
 * events go through handleBroadcast, while update-check, download and install events go through
 * handleApkBroadcastMessage. A sync-end event fans out to the embedded tab activities, to update
 * prompts posted on mHandler, to a background message sync and to a company logo download. Static
 * flags, chiefly mIsSyncing, gate the syncing dialog and badge refreshes, and the pending card
 * list is drained when cards are added to contacts.
 */
package com.obtedor.xcard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.implement.LogingingActivityImpl;
import com.obtedor.xcard.activity.implement.MainWindowActivityImpl;
import com.obtedor.xcard.activity.implement.ReceiveIncomingCardImpl;
import com.obtedor.xcard.activity.interfaces.LoginingActivityInterface;
import com.obtedor.xcard.apk.ApkBroadcastReceiver;
import com.obtedor.xcard.apk.CheckApkVersion;
import com.obtedor.xcard.apk.DownloadApk;
import com.obtedor.xcard.apk.InstallApk;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.HttpNormalImage;
import com.obtedor.xcard.http.api.account.LoginAPI;
import com.obtedor.xcard.service.NetService;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.obtedor.xcard.util.AlertDialogUtil.AlertDialogParams;
import com.obtedor.xcard.util.ToastUtil;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;
import com.ralbera.middleware.ui.BaseTabActivity;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppression covers the deprecated calls used throughout: Display width and height, the
 * managed showDialog and dismissDialog pair, and the single-button ProgressDialog setter.
 */
@SuppressWarnings("deprecation")
public class MainWindowActivity extends BaseTabActivity {

    /**
     * Only read in this class. While it is true, the exchange tab gets no default reply card,
     * badge refreshes on resume are skipped, no sync-end message is sent at creation, and tab
     * changes show or hide the syncing dialog.
     */
    public static boolean mIsSyncing = false;
    /** 是否是第一次刷 */
    public static boolean mIsNeverRefreshContactList = true;
    /** 信封加入到联系人 */
    public static List<CardModel> mNeedNitofyAddToContacts = null;
    /** 刷新联系人 */
    public static boolean mNeedRefreshContactList = false;
    /** 手机尺寸 */
    public static int size;
    /**
     * Handle on the main-window data layer, fetched in onCreate. Every local count, default reply
     * card, company lookup and message sync in this class goes through it. The contacts, my cards
     * and exchange tabs are added only when it is non-null.
     */
    private MainWindowActivityImpl mApi = null;
    /**
     * Used only by addToContact, to hand the pending cards over to the contact list.
     */
    private ReceiveIncomingCardImpl mrReceiveIncomingCardImpl = null;
    /**
     * Persistent settings read throughout this class: offline mode, update type and flags, the
     * exit prompt choice, the first-visit flag of the contacts tab and the stored company logo
     * path.
     */
    private UserPreferences mUserPreference = null;
    // 同步
    private final int KHH_XCARD_ISSYNCING = 1;
    /**
     * True while the syncing progress dialog with id KHH_XCARD_ISSYNCING is shown. It stops
     * showDialog from being called twice and dismissDialog from being called on a dialog that is
     * not showing. The dialog's cancel listener resets it.
     */
    private boolean mIsSyncingDialogShow = false;

    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_page);

        mApi = MainWindowActivityImpl.getInstance(this);
        mrReceiveIncomingCardImpl = ReceiveIncomingCardImpl.getInstance();
        mUserPreference = UserPreferences.getInstance(MainWindowActivity.this);

        // 屏幕自适应
        WindowManager windowManager = getWindowManager();
        Display dm = windowManager.getDefaultDisplay();
        // Derives the shared screen size from the display width. Widths of 240, 320 and 480 pixels
        // scale the height: a 480 by 800 screen gives 800 / 1.5 = 533, and a 320 by 480 screen
        // gives 480. Any other width is used as is, and the cast truncates toward zero.
        switch (dm.getWidth()) {
            case 240:
                size = (int) (dm.getHeight() / 0.86);
                break;
            case 320:
                size = (int) (dm.getHeight() / 1.00);
                break;
            case 480:
                size = (int) (dm.getHeight() / 1.50);
                break;
            default:
                size = dm.getWidth();
                break;
        }

        // Registered here: the sync after an online login may end before this window is shown, and
        // its message 14 is then sent again, so that what follows the sync always runs.
        mReceiver = MainWindowBroadCastReceiver.register(this);
        // The sync-end message is sent only on a fresh start with no saved state, when no sync is
        // running and the user is online. Its count is the number of cards waiting to be added to
        // contacts, or 0 when that list is null. Recreating the window with saved state therefore
        // does not repeat the post-sync work.
        if (null == savedInstanceState && !mIsSyncing && null != mUserPreference
                && !mUserPreference.GetIsOfflineMode()) {
            MainWindowBroadCastReceiver.sendBroadcast(this, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_SYNC_END,
                    null == mNeedNitofyAddToContacts ? 0 : mNeedNitofyAddToContacts.size());
        }
    }


    // //////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        // Unregisters only the receivers actually registered, then stops the net service
        // and the location service started after message 14.
        if (mApkReceiver != null) {
            ApkBroadcastReceiver.unRegister(MainWindowActivity.this, mApkReceiver);
        }
        if (mReceiver != null) {
            MainWindowBroadCastReceiver.unRegister(MainWindowActivity.this, mReceiver);
        }
        // 銷毀所有后台service
        NetService.stopNetService(MainWindowActivity.this);
        LoginingActivityInterface loginingActivityInterface = LogingingActivityImpl.getInstance(MainWindowActivity.this);
        loginingActivityInterface.stopLocationService();
        super.onDestroy();
    }

    @Override
    public int getTabStripLineRes() {
        return R.drawable.tabel_line;
    }

    @Override
    protected void addTabs() {
        // Tabs are added in a fixed order: contacts, my cards, exchange, message, more. The
        // literal indices used elsewhere (0 for the contacts badge, 3 for messages, 2 for
        // exchange) match that order when all five are present. Badges are refreshed here only in
        // offline mode. An exception is printed and swallowed, leaving the tabs added before it.
        try {
            // 增加各个Tab
            addTabContacts();
            addTabMyCards();
            addTabExchange();
            addTabMessage();
            addTabMore();
            if (mUserPreference != null) {
                boolean isOfflineMode = mUserPreference.GetIsOfflineMode();
                if (isOfflineMode) {
                    showLocalNewConatctCardCount();
                    showLocalNewMessageCount();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTabMyCards() {
        if (mApi != null) {
            Intent intent = new Intent(this, MyCardsActivity.class);
            addTab(R.string.my_cards, R.drawable.tab_mycard_normal, intent);
        }
    }

    private void addTabContacts() {
        if (mApi != null) {
            Intent intent = new Intent(this, ContactsActivity.class);
            addTab(R.string.contacts, R.drawable.tab_contact_normal, intent);
        }
    }

    private void addTabExchange() {
        if (mApi != null) {
            Intent intent = new Intent(this, ExchangeActivity.class);
            // The default reply card is attached only when no sync is running, so a tab built
            // during a sync carries no card extra.
            if (!mIsSyncing) {
                CardModel card = mApi.getDefaultReplyCard();
                intent.putExtra("card", card);
            }
            addTab(R.string.exchange, R.drawable.tab_send_normal, intent);
        }
    }

    private void addTabMessage() {
        Intent intent = new Intent(this, MessageListActivity.class);
        addTab(R.string.message, R.drawable.tab_tools_normal, intent);
    }

    private void addTabMore() {
        Intent intent = new Intent(this, MoreActivity.class);
        addTab(R.string.more, R.drawable.tab_more_normal, intent);
    }

    @Override
    protected int getTabIconRes(int index, boolean isSelected) {
        // Returns -1 when the tab host, widget or tab view is missing, or when the title matches
        // no known tab. It falls back to the selected exchange icon when the tab has no title
        // view. Tabs are recognised by their title text, compared case-insensitively with the
        // label strings, so changing a label string changes how its tab is matched.
        int iconRes = -1;
        if (getTabHost() != null && getTabHost().getTabWidget() != null) {
            View tab = getTabHost().getTabWidget().getChildAt(index);
            if (tab == null) {
                Log.d("MainWindowActivity", "getSelctedIconResId(): tab is null!");
            } else {
                TextView tabName = (TextView) tab.findViewById(android.R.id.title);
                if (tabName == null) {
                    Log.d("MainWindowActivity", "getSelctedIconResId(): tab is null!");
                    iconRes = R.drawable.tab_send_selected;
                } else {
                    // Selected titles are drawn black and unselected ones white.
                    if (isSelected) {
                        tabName.setTextColor(Color.BLACK);
                    } else {
                        tabName.setTextColor(Color.WHITE);
                    }
                    String name = tabName.getText().toString();
                    // 联系人
                    if (name.equalsIgnoreCase(getResources().getString(R.string.contacts))) {
                        if (isSelected) {
                            // Only the contacts and message tabs change the window background.
                            // Selected, each sets its own colour; unselected, it restores the
                            // shared activity background. The other tabs leave whatever background
                            // was set last.
                            getWindow().setBackgroundDrawableResource(R.color.color_white_bg);
                            iconRes = R.drawable.tab_contact_selected;
                        } else {
                            getWindow().setBackgroundDrawableResource(R.drawable.activity_bg);
                            iconRes = R.drawable.tab_contact_normal;
                        }// 我的名片
                    } else if (name.equalsIgnoreCase(getResources().getString(R.string.my_cards))) {
                        if (isSelected) {
                            iconRes = R.drawable.tab_mycard_selected;
                        } else {

                            iconRes = R.drawable.tab_mycard_normal;
                        }// 交换
                    } else if (name.equalsIgnoreCase(getResources().getString(R.string.exchange))) {
                        if (isSelected) {
                            iconRes = R.drawable.tab_send_selected;
                        } else {

                            iconRes = R.drawable.tab_send_normal;
                        }// 消息
                    } else if (name.equalsIgnoreCase(getResources().getString(R.string.message))) {
                        if (isSelected) {
                            getWindow().setBackgroundDrawableResource(R.color.message_backgroud_color);
                            iconRes = R.drawable.tab_tools_selected;
                        } else {
                            getWindow().setBackgroundDrawableResource(R.drawable.activity_bg);
                            iconRes = R.drawable.tab_tools_normal;
                        }// 更多
                    } else if (name.equalsIgnoreCase(getResources().getString(R.string.more))) {
                        if (isSelected) {
                            iconRes = R.drawable.tab_more_selected;
                        } else {

                            iconRes = R.drawable.tab_more_normal;
                        }
                    }
                }
            }
        } else {
            Log.d("MainWindowActivity", "getSelctedIconResId(): mTabHost or mTabHost.getTabWidget() is null!");
        }
        return iconRes;
    }


    @Override
    protected int getLastestSelectedTabIndex() {
        int selectedIndex = 0;
        if (getTabHost() != null && getTabHost().getTabWidget() != null) {
            int totalNum = getTabHost().getTabWidget().getTabCount();
            if (totalNum > 0) {
                // Picks the middle tab, rounding up for odd counts. Five tabs give 5 / 2 + 1 - 1 =
                // 2, the exchange tab; four give 2 + 0 - 1 = 1; one gives 0. With no tab host or
                // no tabs the result stays 0.
                selectedIndex = totalNum / 2 + totalNum % 2 - 1;
            }
        }
        return selectedIndex;
    }

    /**
     * Stores nothing, so the starting tab always comes from the middle-tab rule above rather than
     * from the user's last choice.
     */
    @Override
    protected void setLastestSelectedTabIndex(int index) {
    }

    /**
     * Requires a tab view with title and icon children at index, since neither is checked for
     * null. Each call restyles the title (white, 12 sp, 4 px bottom padding) and pads the icon 4
     * px at the top. It then returns the selected or plain strip background.
     */
    @Override
    protected int getTabBackground(int index, boolean isSelected) {
        View tab = getTabHost().getTabWidget().getChildAt(index);
        TextView tabName = (TextView) tab.findViewById(android.R.id.title);
        tabName.setPadding(0, 0, 0, 4);
        tabName.setTextColor(Color.WHITE);
        tabName.setTextSize(12);
        ImageView imageView = (ImageView) tab.findViewById(android.R.id.icon);
        imageView.setPadding(0, 4, 0, 0);
        return isSelected ? R.drawable.tab_select : R.drawable.tab_bg;
    }

    // ///////////////////////////////////////////////////////////////////////////

    private ApkBroadcastReceiver mApkReceiver = null;
    private ProgressDialog mApkProgressDialog = null;

    /**
     * Handles the update broadcasts and does nothing without an intent or preferences. The four
     * outcomes other than a progress tick first hide the More tab's checking dialog when that tab
     * is in front, so a spinner started there ends with the check or download.
     */
    public void handleApkBroadcastMessage(Intent intent) {
        if (intent != null && mUserPreference != null) {
            int message = ApkBroadcastReceiver.getMessage(intent);
            switch (message) {
                case ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_NEW_VERSION_TO_UPDATE: {
                    Activity activity = getCurrentActivity();
                    if (activity != null && MoreActivity.class.isInstance(activity)) {
                        ((MoreActivity) activity).hideCheckDialog();
                    }
                    // The need-update flag and update type come from preferences, not from the
                    // intent, so they must be stored before this broadcast arrives.
                    boolean isNeedUpdate = mUserPreference.getIsNeedUpdateVersion();
                    if (!isNeedUpdate) {
                        // 不需要升级
                        alertNoNewClientVersion();
                    } else {
                        int versionUpdate = mUserPreference.getVersionUpdateType();
                        // Type 3 asks the user first and type 2 downloads at once. Type 1
                        // downloads only when a network is available, and any other type does
                        // nothing.
                        if (3 == versionUpdate) {
                            // 仅提示
                            alertNewClientVersion();
                        } else if (2 == versionUpdate) {
                            // 自动升级
                            downloadNewClient();
                        } else if (1 == versionUpdate) {
                            if (NetworkUtil.IsNetworkAvailable(MainWindowActivity.this)) {
                                downloadNewClient();
                            }
                        }
                    }
                }
                break;
                case ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_THE_NEWEST_VERSION: {
                    Activity activity = getCurrentActivity();
                    if (activity != null && MoreActivity.class.isInstance(activity)) {
                        ((MoreActivity) activity).hideCheckDialog();
                    }
                    alertNoNewClientVersion();
                }
                break;
                case ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_PROGRESS: {
                    // A progress dialog appears only for type 3, where the user started the
                    // download from the prompt; types 1 and 2 download without one. A progress of
                    // 0 is ignored, so the dialog appears from the first positive tick.
                    int versionUpdate = mUserPreference.getVersionUpdateType();
                    if (3 == versionUpdate) {
                        int progress = ApkBroadcastReceiver.getDownloadProgress(intent);
                        if (progress > 0) {
                            updateDownloadProgress(progress);
                        }
                    }
                }
                break;
                case ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK: {
                    Activity activity = getCurrentActivity();
                    if (activity != null && MoreActivity.class.isInstance(activity)) {
                        ((MoreActivity) activity).hideCheckDialog();
                    }
                    // The progress dialog is only dismissed, not released, so a later download
                    // reuses it.
                    if (mApkProgressDialog != null) {
                        mApkProgressDialog.dismiss();
                    }
                    alertInstallNewClient();
                }
                break;
                case ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL: {
                    Activity activity = getCurrentActivity();
                    if (activity != null && MoreActivity.class.isInstance(activity)) {
                        ((MoreActivity) activity).hideCheckDialog();
                    }
                    if (mApkProgressDialog != null) {
                        mApkProgressDialog.dismiss();
                    }
                    // A failed download only shows a toast; nothing here retries it.
                    ToastUtil.showToast(MainWindowActivity.this, Toast.LENGTH_LONG, R.string.download_fail);
                }
                break;
                default: {
                }
                break;
            }
        }
    }

    private void alertNewClientVersion() {
        if (mUserPreference != null) {
            AlertDialogParams params = new AlertDialogParams();
            if (params != null) {
                params.mIconResId = R.drawable.notification;
                params.mTitleResId = R.string.new_client_version;

                // The change notes become the message only when they are non-empty; otherwise no
                // message is set.
                String modifyInfo = mUserPreference.getVersionModifyInfo();
                if (modifyInfo != null && modifyInfo.length() > 0) {
                    params.mMessageString = modifyInfo;
                }
                params.mPositiveButtonResId = R.string.download_now;
                params.mPositiveButtonClickListener = new OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        // Choosing download shows a downloading spinner on the More tab when it is
                        // in front. The later download-ok or download-fail broadcast hides it.
                        Activity activity = getCurrentActivity();
                        if (activity != null && MoreActivity.class.isInstance(activity)) {
                            ((MoreActivity) activity).showCheckDialog(R.string.downloading);
                        }
                        downloadNewClient();
                    }
                };
                params.mNegativeButtonResId = R.string.next_time;
                params.mNegativeButtonClickListener = new OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };
                AlertDialogUtil.textAlert(MainWindowActivity.this, params);
            }
        }
    }

    /**
     * A plain notice with an OK button; cancelling the notice also dismisses it.
     */
    private void alertNoNewClientVersion() {
        if (mUserPreference != null) {
            AlertDialogParams params = new AlertDialogParams();
            if (params != null) {
                params.mIconResId = R.drawable.notification;
                params.mMessageResId = R.string.no_new_client_version;
                params.mPositiveButtonResId = android.R.string.ok;
                params.mPositiveButtonClickListener = new OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                };
                params.mOnCancelListener = new OnCancelListener() {

                    public void onCancel(final DialogInterface dialog) {
                        dialog.dismiss();
                    }
                };
                AlertDialogUtil.textAlert(MainWindowActivity.this, params);
            }
        }
    }

    private void checkNewClientVersion() {
        // The check is skipped while an install has been deferred with next time. In that case
        // checkInstallNewClient offers the downloaded package again instead.
        if (mUserPreference != null && !mUserPreference.getVersionInstallNextTime()) {
            CheckApkVersion checkApkVersion = CheckApkVersion.getInstance(getApplicationContext());
            if (checkApkVersion != null) {
                checkApkVersion.checkNewVersion();
            }
        }
    }

    private void downloadNewClient() {
        // Only starts the download. Progress and result reach this class through the download
        // broadcasts handled in handleApkBroadcastMessage.
        DownloadApk downloadApk = DownloadApk.getInstance(getApplicationContext());
        if (downloadApk != null) {
            downloadApk.download();
        }
    }


    private void cancelDownloadNewClient() {
        DownloadApk downloadApk = DownloadApk.getInstance(getApplicationContext());
        if (downloadApk != null) {
            downloadApk.cancel();
        }
    }

    private void updateDownloadProgress(final int progress) {
        // The dialog is created on the first progress tick and reused afterwards, so its cancel
        // button and style are set once. The message is the label with the percentage appended: a
        // tick of 45 gives the label followed by 45%. The dialog is shown again on every tick, and
        // nothing is shown if the label is empty.
        if (mApkProgressDialog == null) {
            mApkProgressDialog = new ProgressDialog(MainWindowActivity.this);
            if (mApkProgressDialog == null) {
                return;
            }
            mApkProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mApkProgressDialog.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                // Cancel stops the shared download and closes this dialog.
                public void onClick(final DialogInterface dialog, final int which) {
                    cancelDownloadNewClient();
                    mApkProgressDialog.dismiss();
                }
            });
        }
        String message = getString(R.string.download_new_client);
        if (message != null && message.length() > 0) {
            message += progress + "%";
            mApkProgressDialog.setMessage(message);
            mApkProgressDialog.setProgress(progress);
            mApkProgressDialog.show();
        }
    }

    private void alertInstallNewClient() {
        // Needs mHandler; without it no prompt appears. Both buttons post their work to mHandler,
        // so installing or saving the deferral runs after the click handler has returned, not
        // inside it.
        if (mUserPreference != null && mHandler != null) {
            AlertDialogParams params = new AlertDialogParams();
            if (params != null) {
                params.mIconResId = R.drawable.notification;
                params.mTitleResId = R.string.install_new_client;
                params.mPositiveButtonResId = R.string.install_now;
                params.mPositiveButtonClickListener = new OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        Activity activity = getCurrentActivity();
                        if (activity != null && MoreActivity.class.isInstance(activity)) {
                            ((MoreActivity) activity).showCheckDialog(R.string.installing);
                        }

                        mHandler.post(new Runnable() {

                            public void run() {
                                installNewClient();
                            }
                        });
                    }
                };
                params.mNegativeButtonResId = R.string.next_time;
                params.mNegativeButtonClickListener = new OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        mHandler.post(new Runnable() {

                            public void run() {
                                installNewClientNextTime();
                            }
                        });
                    }
                };
                AlertDialogUtil.textAlert(MainWindowActivity.this, params);
            }
        }
    }

    private void installNewClient() {
        if (mUserPreference != null) {
            InstallApk installApk = InstallApk.getInstance(MainWindowActivity.this);
            if (installApk != null) {
                boolean result = installApk.install();

                Activity activity = getCurrentActivity();
                if (activity != null && MoreActivity.class.isInstance(activity)) {
                    ((MoreActivity) activity).hideCheckDialog();
                }
                if (!result) {
                    ToastUtil.showToast(MainWindowActivity.this, Toast.LENGTH_LONG, R.string.download_fail);
                }
                // The deferral flag is cleared after any install attempt, whether it succeeded or
                // not. The next sync end then runs a new version check instead of offering this
                // package again.
                mUserPreference.setVersionInstallNextTime(false);
            }
        }
    }

    private void installNewClientNextTime() {
        if (mUserPreference != null) {
            // Setting the flag makes handleMission offer the install again at the next sync end,
            // and suppresses the version check until then.
            mUserPreference.setVersionInstallNextTime(true);
        }
    }

    private void checkInstallNewClient() {
        if (mUserPreference != null && mUserPreference.getVersionInstallNextTime()) {
            // Posted through mHandler, so the install prompt comes after the work already queued
            // on it.
            mHandler.post(new Runnable() {

                public void run() {
                    alertInstallNewClient();
                }
            });
        }
    }

    /**
     * Runs on mHandler after each sync end. A deferred install is offered first; a version check
     * follows only when online and only when no install is deferred. Since both depend on the same
     * flag, at most one of the two starts per call.
     */
    protected void handleMission() {
        checkInstallNewClient();

        if (mUserPreference != null && !mUserPreference.GetIsOfflineMode()) {
            checkNewClientVersion();
        }
    }

    /**
     * 是否绑定手机
     */
    private boolean checkBindingMobile() {
        // Reports false when no login API instance is available; otherwise the binding state comes
        // from that API.
        LoginAPI api = LoginAPI.getInstance(MainWindowActivity.this);
        if (api == null) {
            return false;
        }
        return api.isBinding();
    }

    /**
     * 通知绑定手机
     */
    private void notifyBindingMoblie() {
        AlertDialogParams params = new AlertDialogParams();
        params.mTitleResId = R.string.binding_mobile;
        params.mMessageResId = R.string.binding_mobile_notify;
        params.mPositiveButtonResId = android.R.string.yes;
        params.mPositiveButtonClickListener = new OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Index 4 is the more tab when all five tabs were added in addTabs.
                switchToTab(4);
            }
        };
        params.mNegativeButtonResId = android.R.string.no;
        params.mNegativeButtonClickListener = new OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        params.mOnCancelListener = new OnCancelListener() {

            public void onCancel(final DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogUtil.textAlert(MainWindowActivity.this, params);
    }

    private MainWindowBroadCastReceiver mReceiver = null;

    @Override
    public void onResume() {
        super.onResume();
        // Each receiver is registered only while its field is null, so resuming never adds a
        // second registration. The main receiver is normally already set in onCreate. The APK
        // receiver is registered on the first resume and kept until onDestroy, since onPause
        // leaves both in place.
        if (mApkReceiver == null) {
            mApkReceiver = ApkBroadcastReceiver.register(MainWindowActivity.this);
        }

        if (mReceiver == null) {
            mReceiver = MainWindowBroadCastReceiver.register(this);
        }
        // Badge counts are reloaded from local data on every resume unless a sync is running.
        if (!mIsSyncing) {
            showLocalNewConatctCardCount();
            showLocalNewMessageCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches main-window messages by type; a null intent and unknown types are ignored.
     */
    public void handleBroadcast(Intent intent) {
        if (intent != null) {
            int message = MainWindowBroadCastReceiver.getMessage(intent);
            switch (message) {
                case MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC: {
                    haveNewCardReceived(intent);
                }
                break;
                case MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_RECEIVECARD_COUNT_REDUCE: {
                    showLocalNewConatctCardCount();
                }
                break;
                case MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_MESSAGE_COUNT_REDUCE: {
                    showLocalNewMessageCount();
                }
                break;
                case MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_NEW_MESSAGE_COMMING: {
                    haveNewMessageComming(intent);
                }
                break;
                case MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_SYNC_END: {
                    Activity activity = getCurrentActivity();
                    // The exchange tab rechecks its card only when it is the activity in front.
                    if (activity != null && ExchangeActivity.class.isInstance(activity)) {
                        ((ExchangeActivity) activity).checkCardUpdate();
                    }

                    int newIncommingCount = MainWindowBroadCastReceiver.getNewIncommingCount(intent);

                    // With no new incoming cards and no pending refresh, both contact lists and
                    // the badge are refreshed here. Otherwise the count is sent again as a
                    // new-card message with its request flag false, so haveNewCardReceived takes
                    // its reporting branch. For example, count 0 with mNeedRefreshContactList set
                    // shows the no-new-card notice, clears the flag and reloads both lists,
                    // instead of scheduling another request.
                    if (newIncommingCount <= 0 && !mNeedRefreshContactList) {
                        refreshContactCard(true, true);
                        showLocalNewConatctCardCount();
                    } else {
                        MainWindowBroadCastReceiver.sendBroadcast(this, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC, newIncommingCount,
                                false);
                    }

                    // The rest runs on every sync end. It refreshes my cards, posts the update
                    // mission to mHandler, and starts a background message sync and the location
                    // service. It then fetches the company logo if none is stored, and closes the
                    // syncing dialog if this class showed it.
                    updateMyCardList();
                    mHandler.post(new Runnable() {

                        public void run() {
                            handleMission();
                        }
                    });

                    syncMessages();
                    LoginingActivityInterface loginingActivityInterface = LogingingActivityImpl
                            .getInstance(MainWindowActivity.this);
                    loginingActivityInterface.startLocationService();
                    downCompanyLogo();
                    if (mIsSyncingDialogShow) {
                        dismissDialog(KHH_XCARD_ISSYNCING);
                        mIsSyncingDialogShow = false;
                    }
                }
                break;
                default: {
                }
                break;
            }
        }
    }

    /**
     * A stored non-blank logo path ends the method, so the logo is fetched only until one download
     * has been saved. Without preferences it still downloads but cannot store the result.
     */
    private void downCompanyLogo() {
        if (mUserPreference != null) {
            String uri = mUserPreference.getUserCompanyLogoUri();
            if (uri != null && uri.trim().length() > 0) {
                return;
            }
        }
        KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
        if (threadPool != null) {
            // The company name and logo lookups run on the shared network pool, off the calling
            // thread. The image callback stores the local path it reports.
            threadPool.runInThread(new Runnable() {

                public void run() {
                    String company = mApi.getCompanyName();
                    if (company != null && company.trim().length() > 0) {
                        String logoUri = mApi.getCompanyLogoByCompanyName(company);
                        if (logoUri != null && logoUri.trim().length() > 0) {
                            HttpNormalImage download = HttpNormalImage.getInstance(MainWindowActivity.this);
                            download.get(logoUri, download.new CallBack() {

                                public void downloadOk(String url, String path) {
                                    if (mUserPreference != null && path != null) {
                                        mUserPreference.setUserCompanyLogoUri(path);
                                    }
                                }
                            }, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 信封加入到联系人
     */
    private void addToContact() {
        // The pending list is copied and then cleared before the copy is handed over. A second
        // call therefore finds it empty, so each waiting card is passed on only once. Nothing
        // happens when the list is null or empty.
        if (mNeedNitofyAddToContacts != null && mNeedNitofyAddToContacts.size() > 0) {
            List<CardModel> cards = new ArrayList<CardModel>(mNeedNitofyAddToContacts);
            if (cards != null) {
                mNeedNitofyAddToContacts.clear();
                mrReceiveIncomingCardImpl.addToContact(MainWindowActivity.this, cards);
            }
        }
    }

    private void haveNewCardReceived(Intent intent) {
        if (intent != null) {
            // A zero count with the request flag set makes the exchange tab schedule another timed
            // request. Every other combination reports the result, but only while some tab
            // activity is current.
            int newCardCount = MainWindowBroadCastReceiver.getNewIncommingCount(intent);
            boolean isNeedRequest = MainWindowBroadCastReceiver.getRequestSign(intent);
            if (newCardCount == 0 && isNeedRequest) {
                requestSyncDelay();
            } else {
                Activity currnrtActivity = getCurrentActivity();
                if (currnrtActivity != null) {
                    int messageResid = -1;
                    if (newCardCount > 0) {
                        messageResid = R.string.exchange_have_new_card_incomming;
                    } else {
                        messageResid = R.string.exchange_have_not_new_card_incomming;
                    }
                    // The notice is skipped on the contacts tab, which is updated directly below.
                    // On other tabs any open exchange dialog is closed before the notice opens.
                    if (!ContactsActivity.class.isInstance(currnrtActivity) && messageResid > 0) {
                        ExchangeActivity.dismissExchangeDialog();
                        if (newCardCount > 0) {
                            showNewReceiveDialog(messageResid, true);
                        } else {
                            showNewReceiveDialog(messageResid, false);
                        }
                    }
                    // The contacts badge uses the local unread-card count, not the count carried
                    // in the intent.
                    int localNewCardCount = mApi.getLocalNewContactCardCount();
                    updateTabBackGroundCount(0, localNewCardCount);
                    // On the contacts tab, new cards are added straight away through mHandler
                    // instead of waiting for the notice's OK.
                    if (ContactsActivity.class.isInstance(currnrtActivity) && newCardCount > 0) {
                        mHandler.post(new Runnable() {

                            public void run() {
                                addToContact();
                            }
                        });
                    }

                    // A pending refresh request is cleared here and forces the received list to
                    // reload; new cards reload it too.
                    if (newCardCount <= 0 && !mNeedRefreshContactList) {
                        refreshContactCard(true, false);
                    } else {
                        mNeedRefreshContactList = false;
                        refreshContactCard(true, true);
                    }
                }

            }
        }
    }

    /**
     * Only the new-card notice gets a cancel button and moves to the contacts tab on OK; the
     * no-new-card notice just closes. With showAddToContact, OK also drains the pending cards
     * through mHandler and reloads the received list.
     */
    private void showNewReceiveDialog(final int messageResid, final boolean showAddToContact) {
        AlertDialogParams params = new AlertDialogParams();
        if (params != null) {
            params.mMessageResId = messageResid;
            params.mPositiveButtonResId = android.R.string.ok;
            params.mPositiveButtonClickListener = new OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // 有新卡片时才转到联系人页面
                        if (R.string.exchange_have_new_card_incomming == messageResid) {
                            switchToTab(0);
                            if (showAddToContact) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addToContact();
                                    }
                                });
                                // 刷联系人列表
                                refreshContactCard(false, true);
                            }
                        }
                    }
                }
            };

            if (R.string.exchange_have_new_card_incomming == messageResid) {
                params.mNegativeButtonResId = android.R.string.cancel;
                params.mNegativeButtonClickListener = new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                };
            }

            params.mOnCancelListener = new OnCancelListener() {
                public void onCancel(final DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialogUtil.textAlert(MainWindowActivity.this, params);
        }
    }

    private void requestSyncDelay() {
        // Looks up the exchange activity under the id equal to its label string. If that tab has
        // not been created yet, no request is scheduled.
        Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.exchange));
        if (activity != null && ExchangeActivity.class.isInstance(activity)) {
            ((ExchangeActivity) activity).startTimeScheduleSecond();
        }
    }

    private void updateMyCardList() {
        // The activity found under the my-cards label is cast without a type check, so that id
        // must only ever hold a MyCardsActivity.
        Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.my_cards));
        if (activity != null) {
            ((MyCardsActivity) activity).refreshList();
        }
    }

    private void haveNewMessageComming(Intent intent) {
        if (intent != null) {
            int newMessageCount = MainWindowBroadCastReceiver.getNewIncommingCount(intent);
            // Tab 3 is the message tab. Its badge uses the count carried in the intent, and a
            // count of zero or less removes it.
            updateTabBackGroundCount(3, newMessageCount);
            refreshMessageList();
        }
    }

    private void refreshMessageList() {
        Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.message));
        if (activity != null && MessageListActivity.class.isInstance(activity)) {
            ((MessageListActivity) activity).refreshList();
        }
    }

    /**
     * Passes both flags unchanged to the contacts activity, and does nothing until that activity
     * exists.
     */
    public void refreshContactCard(boolean isNeedRefreshPrivate, boolean isNeedRefeshReceived) {
        Activity activity = getLocalActivityManager().getActivity(getResources().getString(R.string.contacts));
        if (activity != null && ContactsActivity.class.isInstance(activity)) {
            ((ContactsActivity) activity).refreshContactCard(isNeedRefreshPrivate, isNeedRefeshReceived);
        }
    }

    private void updateTabBackGroundCount(int index, int newCardCount) {
        // A count of zero or less removes the badge; a positive count adds a badge or updates its
        // text.
        if (newCardCount <= 0) {
            removeCountView(index);
        } else {
            addOrUpdateCountView(index, newCardCount);
        }
    }

    private void addOrUpdateCountView(int index, int newCardCount) {
        // Indices outside the tab widget are ignored, and the tab view must be a RelativeLayout
        // because it is cast to one. The badge is found by a fixed view id, the badge drawable's
        // resource id. Each tab therefore holds at most one badge, created once and then only
        // given new text.
        if (getTabHost() != null && getTabHost().getTabWidget() != null && index >= 0
                && index < getTabHost().getTabWidget().getChildCount()) {
            RelativeLayout tab = (RelativeLayout) getTabViewByIndex(index);
            TextView count = (TextView) tab.findViewById(R.drawable.message);
            if (count != null) {
                count.setText(String.valueOf(newCardCount));
            } else {
                count = new TextView(this);
                if (count != null) {
                    count.setId(R.drawable.message);
                    count.setTextColor(Color.WHITE);
                    count.setText(String.valueOf(newCardCount));
                    count.setTextSize(10);
                    count.setGravity(Gravity.CENTER_HORIZONTAL);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (params != null) {


                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // The badge sits in the top right corner, 1 px above the top edge and 10
                        // px from the right, with the right margin scaled by screen width below.
                        params.topMargin = -1;
                        params.rightMargin = 10;
                        // 屏幕自适应调整
                        WindowManager windowManager = getWindowManager();
                        Display dm = windowManager.getDefaultDisplay();

                        // A width of 240 gives 10 * 0.75 = 7 after truncation, 320 keeps 10, 480
                        // gives 15, and any other width keeps 10.
                        switch (dm.getWidth()) {
                            case 240:
                                params.rightMargin = (int) (params.rightMargin * 0.75);
                                break;
                            case 320:
                                params.rightMargin *= 1.00;
                                break;
                            case 480:
                                params.rightMargin *= 1.5;
                                break;
                            default:
                                break;
                        }
                        count.setBackgroundResource(R.drawable.message);
                        tab.addView(count, params);
                    }
                }
            }
        }
    }

    private void removeCountView(int index) {
        // Before the badge is removed, a badge showing more than 1 reloads the received contacts.
        // This check runs for whatever tab index is passed, including the message tab. Badge text
        // that does not parse is logged, and the badge is still removed.
        if (getTabHost() != null && getTabHost().getTabWidget() != null && index >= 0
                && index < getTabHost().getTabWidget().getChildCount()) {
            RelativeLayout tab = (RelativeLayout) getTabViewByIndex(index);
            TextView count = (TextView) tab.findViewById(R.drawable.message);
            if (count != null) {
                // 当点击联系人列表时判断进来的时候是否有新卡片，有的话重新刷联系人列表
                try {
                    int countText = Integer.valueOf(count.getText().toString());
                    if (countText > 1) {
                        refreshContactCard(false, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("XCardProject", "removeCountView() : Integer.valueOf(count.getText().toString() error!");
                }
                tab.removeView(count);
            }
        }
    }

    /**
     * Holds the exit prompt's settings; it is replaced on each back press.
     */
    private AlertDialogParams params = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the first down event of a back press is taken over. Key repeats, the matching up
        // event and all other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            onBack(event.getKeyCode());
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Returns true for the back key and false for any other. When the stored exit setting is true,
     * the process ends at once without asking. Otherwise a quit prompt with a check box is shown,
     * and the box writes its state straight to that setting, so ticking it skips the prompt on the
     * next back press.
     */
    public boolean onBack(int keyCode) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            params = new AlertDialogParams();
            if (params != null) {
                params.mIconResId = R.drawable.notification;
                params.mTitleResId = R.string.quit_application;
                params.mPositiveButtonResId = android.R.string.ok;
                params.mPositiveButtonClickListener = new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // OK goes through the overridden finish below, which also ends the
                        // process.
                        finish();
                    }
                };
                params.mNegativeButtonResId = android.R.string.cancel;
                params.mNegativeButtonClickListener = new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                };
                CheckBox nextExitnNotify = new CheckBox(getApplicationContext());
                nextExitnNotify.setChecked(mUserPreference.getNextExitNotify());
                nextExitnNotify.setText(R.string.next_notify_infomation);
                nextExitnNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mUserPreference.setNextExitNotify(true);
                        } else {
                            mUserPreference.setNextExitNotify(false);
                        }
                    }
                });
                if (mUserPreference.getNextExitNotify()) {
                    super.finish();
                    System.exit(0);
                } else {
                    AlertDialogUtil.checkBoxAlert(this, params, nextExitnNotify);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void finish() {
        // Every finish of this window, whether from the exit prompt or from elsewhere, also ends
        // the whole process with status 0.
        super.finish();
        System.exit(0);
    }

    private void syncMessages() {
        // 没有网络时不同步消息
        if (NetworkUtil.IsNetworkAvailable(this)) {
            // The sync runs on the shared network pool. When it returns false, the local unread
            // message count is broadcast as message 13 from that pool thread.
            KhhNetThreadPool threadPool = KhhNetThreadPool.getInstance();
            if (threadPool != null) {
                threadPool.runInThread(new Runnable() {
                    public void run() {
                        if (mApi != null) {
                            boolean bRet = mApi.syncMessage();
                            if (!bRet) {
                                int newCount = mApi.getLocalNewMessageCount();
                                MainWindowBroadCastReceiver.sendBroadcast(MainWindowActivity.this,
                                        13, newCount);
                            }
                        }
                    }

                });
            }
        }
    }

    private void showLocalNewConatctCardCount() {
        // Posts the count lookup and badge update to mHandler instead of running them inline.
        // Without mApi or mHandler nothing happens, and a negative count leaves the badge as it
        // is.
        if (mApi != null && mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    int newCardCount = mApi.getLocalNewContactCardCount();
                    if (newCardCount >= 0) {
                        updateTabBackGroundCount(0, newCardCount);
                    }
                }
            });
        }
    }

    /**
     * 显示本地新消息的数量
     */
    private void showLocalNewMessageCount() {
        // Same pattern for tab 3, the message tab: the count is looked up on mHandler and negative
        // counts are skipped.
        if (mApi != null && mHandler != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    int newCardCount = mApi.getLocalNewMessageCount();
                    // As with the contacts badge, a zero count removes the message badge.
                    if (newCardCount >= 0) {
                        updateTabBackGroundCount(3, newCardCount);
                    }
                }
            });
        }
    }


    /**
     * A notice asking the user to wait for the sync. OK and cancelling both just close it and
     * change no state, unlike the managed progress dialog below.
     */
    protected void showWaitingDialog() {
        AlertDialogParams params = new AlertDialogParams();
        if (params != null) {
            params.mIconResId = R.drawable.notification;

            params.mTitleResId = R.string.wait;
            params.mMessageResId = R.string.sync_waiting;

            params.mPositiveButtonResId = android.R.string.ok;
            params.mPositiveButtonClickListener = new OnClickListener() {

                public void onClick(final DialogInterface dialog, final int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };

            params.mOnCancelListener = new OnCancelListener() {

                public void onCancel(final DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialogUtil.textAlert(MainWindowActivity.this, params);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds only the syncing dialog; any other id returns null. As a dialog managed through
        // showDialog, it is created once and then reused.
        Dialog dialog = null;

        switch (id) {
            case KHH_XCARD_ISSYNCING:
                ProgressDialog pDialog = new ProgressDialog(MainWindowActivity.this);
                if (pDialog == null) {
                    return null;
                }

                pDialog.setMessage(getResources().getString(R.string.sync_waiting));
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setCancelable(true);
                pDialog.setOnCancelListener(new OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Cancelling with back resets the shown flag, so showSyncDailog can open
                        // the dialog again.
                        mIsSyncingDialogShow = false;
                    }
                });
                dialog = pDialog;
                break;
        }

        return dialog;
    }

    /**
     * Ignores indices outside the tab widget, and needs loaded preferences because mUserPreference
     * is not null-checked here. On the first visit to tab 0, the contacts help overlay takes
     * priority. Its click handler opens the syncing dialog if a sync is still running.
     */
    @Override
    protected void OnTabChanged(int tabIndex) {
        if (getTabHost() != null && getTabHost().getTabWidget() != null && tabIndex >= 0
                && tabIndex < getTabHost().getTabWidget().getChildCount()) {
            boolean isfirst = mUserPreference.getFirstEntryContactCardList();
            if (isfirst && tabIndex == 0) {
                // 显示联系人列表刷子图片提示
                showRefreshHelpDialog();
            } else {
                if (mIsSyncing) {

                    // During a sync, the content tabs open the syncing dialog, the exchange tab at
                    // index 2 closes it, and index 4 leaves it unchanged.
                    switch (tabIndex) {
                        case 0:// 联系人
                        case 1: // 我的名片
                        case 3: // 消息
                        case 5:
                            showSyncDailog(true);
                            break;
                        case 2: // 交换
                            showSyncDailog(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * With true it shows the syncing dialog once; with false it closes the dialog only if this
     * class showed it. Repeated calls with the same value change nothing.
     */
    public void showSyncDailog(boolean ishow) {
        if (ishow) {
            if (!mIsSyncingDialogShow) {
                showDialog(KHH_XCARD_ISSYNCING);
                mIsSyncingDialogShow = true;
            }
        } else {
            if (mIsSyncingDialogShow) {
                dismissDialog(KHH_XCARD_ISSYNCING);
                mIsSyncingDialogShow = false;
            }
        }
    }

    /**
     * Shows the transparent help overlay only while the first-entry flag is set. Its click clears
     * the flag, so after one click the overlay no longer appears, and the click then opens the
     * syncing dialog if a sync is running.
     */
    public void showRefreshHelpDialog() {
        if (mUserPreference != null) {
            boolean isfirst = mUserPreference.getFirstEntryContactCardList();
            if (isfirst) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUserPreference != null) {
                            mUserPreference.setFirstEntryContactCardList();
                        }
                        if (mIsSyncing) {
                            showSyncDailog(true);
                        }
                    }
                };

                if (listener != null) {
                    AlertDialogUtil.showTransparentAlert(this, R.style.contact_notice, listener);
                }
            }
        }
    }

}
