/*
 * Tests the More tab and related screens for a user with a company card. tab() taps a main-window
 * tab and waits for the activity under its label. The settings, web-page, recommend, about and
 * update tests then act through More's rows. Dialogs are read through shownDialog(), which ignores
 * dismissed ones, and update steps are followed through the APK broadcasts the app sends. Other
 * tests cover the card preview on Exchange, the network-error notification and the company logo
 * shown on the next login.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.AboutActivity;
import com.obtedor.xcard.activity.LoginingActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.PreviewAcitivty;
import com.obtedor.xcard.activity.WebViewActivity;
import com.obtedor.xcard.apk.ApkBroadcastReceiver;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.util.UserPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** More's settings and pages, the update check, previews, notifications and the company logo. */
public class MoreTest extends XCardTestCase {
	private static final String MOBILE = "13800000001";
	private static final String PWD = "secret1";

	/**
	 * The card's company and name make this user a company user; the server links the card to the
	 * mobile number at login.
	 */
	private MainWindowActivity loginAsCompanyUser() {
		addUser(MOBILE, PWD);
		mServer.admin("action=card&mobile=" + MOBILE + "&company=Acme&name=Zhang San");
		return login(MOBILE, PWD);
	}

	/** What LoginActivity hands LoginingActivity. */
	private static Intent loginIntent() {
		// These extras match what LoginActivity hands LoginingActivity: the user, the password and
		// a MOBILE login type.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginingActivity.class);
		it.putExtra("user", MOBILE);
		it.putExtra("pwd", PWD);
		it.putExtra("type", "MOBILE");
		return it;
	}

	/** The tab's activity under this label, after tapping the tab. */
	private static Activity tab(MainWindowActivity main, int index, int label) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		// The activity appears under the label only once the tab has opened it, so the lookup
		// waits for it.
		waitFor("the tab", () -> null != main.getLocalActivityManager().getActivity(string(label)));
		return main.getLocalActivityManager().getActivity(string(label));
	}

	private static UserPreferences prefs() {
		return UserPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	private static AlertDialog shownDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing counts; a dismissed latest dialog gives null.
		return null != d && d.isShowing() ? d : null;
	}

	private static String title(AlertDialog d) {
		// String.valueOf turns a missing title into the text "null" instead of throwing.
		return String.valueOf(shadowOf(d).getTitle());
	}

	private static boolean apkBroadcastSent(int message) {
		// Every broadcast sent so far is scanned for the APK action with the given message type.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (ApkBroadcastReceiver.JHH_APK_BROADCAST_RECEIVER_FILTER.equals(i.getAction())
					&& message == ApkBroadcastReceiver.getMessage(i)) {
				return true;
			}
		}
		return false;
	}

	private static File tempFile(String ext) throws Exception {
		File f = File.createTempFile("more", "." + ext);
		f.deleteOnExit();
		return f;
	}

	/** A finger swiped leftwards across the view. */
	private static void back(Activity a) {
		// A BACK key down followed by its up makes a full press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void settingTogglesStoreTheUsersChoice() {
		Activity more = tab(loginAsCompanyUser(), 4, R.string.more);
		boolean reply = prefs().getAutoReplyCard();
		boolean save = prefs().GetAutoSaveToPhonebook();

		// Each row or toggle is tapped once, so the two booleans read before must each flip, while
		// the login preference ends as always manual.
		touch(more.findViewById(R.id.more_activity_part1_relativeLayout_auto_login));
		touch(more.findViewById(R.id.toggleButton_auto_feedback_setting));
		touch(more.findViewById(R.id.more_activity_part4_relativeLayout_auto_saveto_phonebook));

		assertEquals(UserPreferences.JHH_LOGIN_PREFER_ALWAYS_MANUALLY, prefs().GetLoginPreference());
		assertEquals(!reply, prefs().getAutoReplyCard());
		assertEquals(!save, prefs().GetAutoSaveToPhonebook());
	}

	@Test
	public void userGuideOpensTheLocalesPageInTheWebView() {
		Activity more = tab(loginAsCompanyUser(), 4, R.string.more);

		touch(more.findViewById(R.id.more_activity_part3_relativeLayout_user_guide));
		WebViewActivity guide = follow(more, WebViewActivity.class);
		// The page loaded is the user_guide_url_en resource, and the back button is labelled More.
		assertEquals(string(R.string.user_guide_url_en), shadowOf((WebView) guide.findViewById(R.id.webview_fullscreen)).getLastLoadedUrl());
		assertEquals(string(R.string.user_guide), ((TextView) guide.findViewById(R.id.webview_activity_title_textView)).getText().toString());
		assertEquals(string(R.string.more), ((TextView) guide.findViewById(R.id.webview_activity_button_back)).getText().toString());
	}

	@Test
	public void contactUsPageFollowsLinksAndBackGoesBackInItsHistory() {
		Activity more = tab(loginAsCompanyUser(), 4, R.string.more);
		touch(more.findViewById(R.id.more_activity_part3_relativeLayout_contact_us));
		WebViewActivity page = follow(more, WebViewActivity.class);
		WebView web = page.findViewById(R.id.webview_fullscreen);
		assertEquals(string(R.string.contact_us_url), shadowOf(web).getLastLoadedUrl());
		assertEquals(string(R.string.contact_us), ((TextView) page.findViewById(R.id.webview_activity_title_textView)).getText().toString());

		// Calling the client as a tapped link would makes the page load the link in the same view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/b");
		assertEquals("http://www.example.com/b", shadowOf(web).getLastLoadedUrl());

		// the host's WebView keeps no history of its own: both pages go in as a device's would
		shadowOf(web).pushEntryToHistory(string(R.string.contact_us_url));
		shadowOf(web).pushEntryToHistory("http://www.example.com/b");
		// The first BACK goes back one page and keeps the screen; the second, with no history
		// left, finishes it.
		back(page);
		assertEquals(string(R.string.contact_us_url), web.getUrl());
		assertFalse(page.isFinishing());
		back(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void recommendOffersTheWeiboPageAnSmsAndACopy() {
		Activity more = tab(loginAsCompanyUser(), 4, R.string.more);
		View row = more.findViewById(R.id.more_activity_part3_relativeLayout_friends_recommended);

		touch(row);
		// The recommend dialog's items are 0 for the web page, 1 for SMS and 2 for copying; the
		// row is tapped again before each pick.
		shadowOf(shownDialog()).clickOnItem(0);
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(string(R.string.recommended_url), web.getStringExtra("Url"));

		touch(row);
		shadowOf(shownDialog()).clickOnItem(1);
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent has a bare smsto: with no recipient and the recommend text as its body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(string(R.string.recommend_body), sms.getStringExtra("sms_body"));

		touch(row);
		shadowOf(shownDialog()).clickOnItem(2);
		ClipboardManager clip = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(string(R.string.recommend_body), clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(string(R.string.recommend_copy_sucess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity more = tab(loginAsCompanyUser(), 4, R.string.more);

		touch(more.findViewById(R.id.more_activity_part3_relativeLayout_about_us));
		AboutActivity about = follow(more, AboutActivity.class);
		// The version text is the label, three spaces, then 1.0.
		assertEquals(string(R.string.app_version) + "   1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		about.findViewById(R.id.about_activity_title_cancel_button).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void checkUpdateSaysWhenTheVersionIsTheNewest() {
		Activity more = tab(loginAsCompanyUser(), 4, R.string.more);

		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update));
		// The checking dialog is shown at once; the no-new-version answer replaces it once the
		// server replies.
		assertEquals(string(R.string.checking_update), shadowOf(shownDialog()).getMessage().toString());
		waitFor("the answer", () -> null != shownDialog()
				&& string(R.string.no_new_client_version).equals(String.valueOf(shadowOf(shownDialog()).getMessage())));
	}

	@Test
	public void newVersionIsFetchedAtOnceOrOfferedAsTheUpdateTypeSays() throws Exception {
		File apk = tempFile("apk");
		// The apk file holds only these four bytes and is never installed.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
		mServer.admin("action=clientVersion&version=9.9&message=Fixes&apk=" + apk);
		MainWindowActivity main = loginAsCompanyUser();
		// The server offers version 9.9, and the check runs at the end of the login's sync.
		waitFor("the check at the sync end", () -> apkBroadcastSent(ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_NEW_VERSION_TO_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("auto update on Wi-Fi (the default) downloads without asking", shownDialog());

		Activity more = tab(main, 4, R.string.more);
		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update_setting));
		// Item 2 of the update setting dialog stores manual updates.
		shadowOf(shownDialog()).clickOnItem(2);
		assertEquals(UserPreferences.JHH_APK_UPDATE_MANUALLY, prefs().getVersionUpdateType());
		touch(more.findViewById(R.id.more_activity_part2_relativeLayout_check_update));
		// With manual updates the check offers the new version in a dialog whose message is the
		// server's Fixes text.
		waitFor("the offer", () -> null != shownDialog() && string(R.string.new_client_version).equals(title(shownDialog())));
		assertEquals("Fixes", shadowOf(shownDialog()).getMessage().toString());

		// the apk is fetched from the server; under the host DownloadApk stops at /sdcard/downloads
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the offer starts the download, shown as the downloading dialog.
		waitFor("the download", () -> null != shownDialog() && string(R.string.downloading).equals(shadowOf(shownDialog()).getMessage().toString()));
	}

	@Test
	public void downloadedVersionIsInstalledOrOfferedAgainAtTheNextSyncEnd() {
		MainWindowActivity main = loginAsCompanyUser();
		// what DownloadApk sends once the apk is saved (under the host it can't reach /sdcard/downloads)
		ApkBroadcastReceiver.sendBroadcast(main, ApkBroadcastReceiver.JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK);
		waitFor("the install offer", () -> null != shownDialog() && string(R.string.install_new_client).equals(title(shownDialog())));
		// Declining the install offer marks it to be offered again next time.
		shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the postponement", () -> prefs().getVersionInstallNextTime());

		login(MOBILE, PWD);
		// The next login's sync end offers the install again.
		waitFor("the offer again", () -> null != shownDialog() && string(R.string.install_new_client).equals(title(shownDialog())));
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// InstallApk finds no apk saved (DownloadApk's and DBBackup's fixed paths aren't on the host)
		waitFor("the install", () -> !prefs().getVersionInstallNextTime());
		assertEquals(string(R.string.download_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewShowsTheCardFaceAndItsSlideFullScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity exchange = tab(loginAsCompanyUser(), 2, R.string.exchange);
		View card = exchange.findViewById(R.id.card_module_linearLayout_card_container);

		// a tap previews the slide shown (the card turns them by itself too); the other is opened alike
		touch(card);
		Intent shown = shadowOf(exchange).getNextStartedActivity();
		// The index says which slide the tap previewed; the other one, 1 - index, is started with
		// the same intent, so previews[0] is the card face and previews[1] the image slide.
		int index = shown.getIntExtra(PreviewAcitivty.KHH_BUNDLE_SLIDE_INDEX, -1);
		PreviewAcitivty[] previews = new PreviewAcitivty[2];
		previews[index] = start(PreviewAcitivty.class, shown);
		previews[1 - index] = start(PreviewAcitivty.class,
				new Intent(shown).putExtra(PreviewAcitivty.KHH_BUNDLE_SLIDE_INDEX, 1 - index));
		PreviewAcitivty face = previews[0];
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, face.getRequestedOrientation());
		// The face preview is landscape and full screen, and its card view shows the card's name.
		assertTrue(0 != (face.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertNotNull(viewWithText(face.findViewById(R.id.activity_preview_cardView), "Zhang San"));
		MyImageView slide = previews[1].findViewById(R.id.activity_preview_imageView);
		assertEquals(View.VISIBLE, slide.getVisibility());
		waitFor("the slide's image", () -> slide.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void networkErrorNotificationOpensTheNetworkSettings() throws Exception {
		Activity myCards = tab(loginAsCompanyUser(), 1, R.string.my_cards);
		// Clearing the active network makes the create-card tap fail with the network-error
		// notification.
		shadowOf((ConnectivityManager) myCards.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		myCards.findViewById(R.id.my_cards_activity_title_button_create_card).performClick();
		Notification n = shadowOf((NotificationManager) myCards.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(string(R.string.network_error), shadowOf(n).getContentText());
		// Sending the notification's intent opens the wireless settings.
		n.contentIntent.send();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void companyLogoIsFetchedAfterTheSyncAndShownAtTheNextLogin() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logo = tempFile("png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
		addUser(MOBILE, PWD);
		mServer.admin("action=company&name=Acme&logo=" + logo);
		mServer.admin("action=card&mobile=" + MOBILE + "&company=Acme&name=Zhang San");
		login(MOBILE, PWD);
		// The logo is fetched only after the sync; its stored Uri is what the next login shows.
		waitFor("the logo", () -> null != prefs().getUserCompanyLogoUri());

		LoginingActivity next = start(LoginingActivity.class, loginIntent());
		ImageView shown = next.findViewById(R.id.logining_activity_myImageView_company_logo);
		// The shown bitmap is 40 wide, like the 40x20 picture given to the server.
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// Waiting for the login to start its next screen lets it finish before the test ends.
		waitFor("the login", () -> null != shadowOf(next).peekNextStartedActivity());
	}
}
