/*
 * Robolectric tests that drive the account screens as a user would: they start activities, click
 * their views and follow each started intent into the next screen. Each test first sets up state
 * on the server through mServer and addUser and in UserPreferences. It then checks toasts,
 * dialogs, result codes and what the app stored. Asynchronous work is awaited with waitFor, and
 * results that Robolectric does not hand back on its own are passed with receiveResult.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.ChangePasswordActivity;
import com.obtedor.xcard.activity.LoginActivity;
import com.obtedor.xcard.activity.LoginingActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.MoreActivity;
import com.obtedor.xcard.activity.RegisterActivity;
import com.obtedor.xcard.activity.ResetPassword;
import com.obtedor.xcard.activity.WebViewActivity;
import com.obtedor.xcard.activity.XCardGuideActivity;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the app's start: guide, offline login, register, reset and change password, log off. */
public class AccountTest extends XCardTestCase {
	/**
	 * The account number every test uses, eleven digits starting with 1.
	 */
	private static final String MOBILE = "13800000001";

	/**
	 * Tests both seed this store and read it to see the app's stored login.
	 */
	private static UserPreferences prefs() {
		return UserPreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	/** An account on the server that logged in on this phone before, stored as LoginAPI stores it. */
	private void loggedInBefore(String pwd) throws Exception {
		// The admin call creates the account and answers with JSON holding its id. The id, number
		// and password are then stored, so the next start finds a previous login.
		String id = new JSONObject(mServer.admin("action=user&mobile=" + MOBILE + "&password=" + pwd)).getString("id");
		prefs().setLastLoginAccount(id, MOBILE, pwd);
	}

	private static void offline() {
		// Clearing the shadow's active network info makes any query for the active network return
		// null, so the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The login form as a first run reaches it: the guide's button. */
	private static LoginActivity loginForm() {
		// With no stored login the guide stays on screen, and its button leads to the login form.
		XCardGuideActivity guide = start(XCardGuideActivity.class, new Intent());
		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		return follow(guide, LoginActivity.class);
	}

	private static List<EditText> type(View root, String... values) {
		// Fills the first values.length fields of root in order and returns all of them, so a
		// caller can read their errors; fewer fields than values throws.
		List<EditText> fields = editTexts(root);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		return fields;
	}

	/** The More tab, as a tap on its indicator opens it. */
	private static MoreActivity more(MainWindowActivity main) {
		// Index 4 is the fifth tab indicator; the tab's activity is found by its tag, the More
		// label.
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		return (MoreActivity) main.getLocalActivityManager().getActivity(string(R.string.more));
	}

	private static AlertDialog dialogSaying(String message) {
		// Polls because the dialog appears only after asynchronous work, and the message must
		// match exactly.
		waitFor(message, () -> null != ShadowAlertDialog.getLatestAlertDialog()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstRunShowsTheFivePageGuideWhoseButtonOpensTheLoginForm() {
		XCardGuideActivity guide = start(XCardGuideActivity.class, new Intent());
		// A first run leaves the guide open with five pages; its button opens the login form and
		// closes the guide.
		assertFalse(guide.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_card_start_guide_viewpager);
		assertEquals(5, pager.getAdapter().getCount());

		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		follow(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunLogsInAutomaticallyOrFillsTheLoginForm() throws Exception {
		loggedInBefore("secret1");

		XCardGuideActivity guide = start(XCardGuideActivity.class, new Intent());
		// A stored account skips the guide: the next activity is LoginingActivity, with the stored
		// number, password and type in its extras.
		Intent auto = shadowOf(guide).getNextStartedActivity();
		assertEquals(LoginingActivity.class.getName(), auto.getComponent().getClassName());
		assertEquals(MOBILE, auto.getStringExtra("user"));
		assertEquals("secret1", auto.getStringExtra("pwd"));
		assertEquals("MOBILE", auto.getStringExtra("type"));

		// Login preference 1 makes the next start show the prefilled login form instead of logging
		// in.
		prefs().SetLoginPreference(1);
		LoginActivity login = follow(start(XCardGuideActivity.class, new Intent()), LoginActivity.class);
		List<EditText> fields = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		assertEquals(MOBILE, fields.get(0).getText().toString());
		assertEquals("secret1", fields.get(1).getText().toString());
	}

	@Test
	public void offlineLoginChecksTheStoredAccountAndOpensTheMainWindowWithoutASync() throws Exception {
		loggedInBefore("secret1");
		offline();

		// With no network the login is decided from the stored account; the test waits for
		// LoginingActivity to start its next activity.
		LoginingActivity logining = follow(start(XCardGuideActivity.class, new Intent()), LoginingActivity.class);
		waitFor("the offline check", () -> null != shadowOf(logining).peekNextStartedActivity());
		follow(logining, MainWindowActivity.class);
		// Idling the main looper runs posted work before the checks on offline mode and on
		// broadcast 14, which the last test awaits as the sync's end.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().GetIsOfflineMode());
		assertFalse(broadcastSent(14));
	}

	@Test
	public void offlineLoginRefusesAWrongPassword() throws Exception {
		loggedInBefore("secret1");
		// Login preference 1 keeps the form on screen so that a wrong password can be typed.
		prefs().SetLoginPreference(1);
		offline();

		LoginActivity login = follow(start(XCardGuideActivity.class, new Intent()), LoginActivity.class);
		type(login.findViewById(R.id.login_activity_edit_linearLayout), MOBILE, "wrong1");
		login.findViewById(R.id.login_activity_login_button).performClick();
		LoginingActivity logining = follow(login, LoginingActivity.class);
		waitFor("the offline check", () -> null != shadowOf(logining).peekNextStartedActivity());
		LoginActivity again = follow(logining, LoginActivity.class);
		// The default true makes a missing status extra fail as well, so the form must be reopened
		// with an explicit failure.
		assertFalse(again.getIntent().getBooleanExtra(LoginActivity.KHH_LOGIN_BUNDLE_LOGIN_STATUS, true));
		assertEquals(string(R.string.login_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerThenLogsInAtOnce() {
		LoginActivity login = loginForm();
		login.findViewById(R.id.login_activity_title_button).performClick();
		// The intent is captured before follow so that the register result can later be delivered
		// against it.
		Intent toRegister = shadowOf(login).peekNextStartedActivity();
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register.findViewById(R.id.register_activity_edit_linearLayout), MOBILE, "secret1");
		// Tapping the privacy text opens the policy page; the agreement box is checked before
		// registering.
		register.findViewById(R.id.register_activity_checkbox_privacy_textView).performClick();
		WebViewActivity privacy = follow(register, WebViewActivity.class);
		assertEquals(string(R.string.khh_url_privacy), privacy.getIntent().getStringExtra("Url"));
		register.findViewById(R.id.register_activity_checkbox_accept_agreement).performClick();

		register.findViewById(R.id.register_activity_register_button).performClick();
		waitFor("the registration", register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Robolectric does not deliver the result itself, so the register screen's OK result is
		// handed to the login form, which then logs in with the new account.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		LoginingActivity logining = follow(login, LoginingActivity.class);
		waitFor("the login's answer", () -> null != shadowOf(logining).peekNextStartedActivity());
		follow(logining, MainWindowActivity.class);
		assertEquals(MOBILE, prefs().GetLastLoginUser());
	}

	@Test
	public void registerRefusesAnExistingAccount() {
		// The server already holds the number, so registering it again with another password is
		// refused.
		addUser(MOBILE, "secret1");
		LoginActivity login = loginForm();
		login.findViewById(R.id.login_activity_title_button).performClick();
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register.findViewById(R.id.register_activity_edit_linearLayout), MOBILE, "other1");
		register.findViewById(R.id.register_activity_checkbox_accept_agreement).performClick();

		register.findViewById(R.id.register_activity_register_button).performClick();
		dialogSaying(string(R.string.register_already_exist)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler finish the screen before its result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
	}

	@Test
	public void resetPasswordSendsTheNumberToTheServer() {
		addUser(MOBILE, "secret1");
		LoginActivity login = loginForm();
		// The text under the fields opens the reset screen.
		login.findViewById(R.id.login_activity_edit_textView1).performClick();
		ResetPassword reset = follow(login, ResetPassword.class);
		type(reset.findViewById(R.id.reset_password_activity_edit), MOBILE);
		reset.findViewById(R.id.reset_password_activity_button).performClick();
		waitFor("the reset", reset::isFinishing);
		assertEquals(string(R.string.reset_password_sms_send_out), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordRefusesAnInvalidOrUnknownNumber() {
		addUser(MOBILE, "secret1");
		LoginActivity login = loginForm();
		login.findViewById(R.id.login_activity_edit_textView1).performClick();
		ResetPassword reset = follow(login, ResetPassword.class);
		// Ten digits fail the number check, which puts an error on the field.
		EditText number = type(reset.findViewById(R.id.reset_password_activity_edit), "1380000000").get(0);
		reset.findViewById(R.id.reset_password_activity_button).performClick();
		assertEquals(string(R.string.account_check), number.getError().toString());

		// A well-formed number that the server does not know is refused by the server and shown as
		// a toast, and the screen stays open.
		number.setText("13900000009");
		reset.findViewById(R.id.reset_password_activity_button).performClick();
		waitFor("the server's refusal", () -> string(R.string.account_check_is_vip).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
	}

	@Test
	public void changePasswordLogsOffAndEndsTheApp() {
		addUser(MOBILE, "secret1");
		MoreActivity more = more(login(MOBILE, "secret1"));
		touch(more.findViewById(R.id.more_activity_part1_relativeLayout_change_password));
		// The change screen is started by the More tab's parent, the tab host activity, so its
		// intents are read there.
		Intent toChange = shadowOf(more.getParent()).peekNextStartedActivity();
		ChangePasswordActivity change = follow(more.getParent(), ChangePasswordActivity.class);
		type(change.findViewById(R.id.change_password_activity_edit_linearLayout), "secret1", "secret2", "secret2");

		change.findViewById(R.id.change_password_activity_title_button).performClick();
		// Success shows at once as a toast and clears the stored password.
		assertEquals(string(R.string.change_password_sucess), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().GetLastLoginPwd());
		waitFor("the page to close", change::isFinishing);
		// Handing the change screen's result to More ends the app, which shows up here as
		// ExitException.
		assertThrows(ExitException.class,
				() -> shadowOf(more).receiveResult(toChange, shadowOf(change).getResultCode(), null));
	}

	@Test
	public void changePasswordRefusesAMismatchOrAWrongOldPassword() {
		addUser(MOBILE, "secret1");
		MoreActivity more = more(login(MOBILE, "secret1"));
		touch(more.findViewById(R.id.more_activity_part1_relativeLayout_change_password));
		ChangePasswordActivity change = follow(more.getParent(), ChangePasswordActivity.class);
		View form = change.findViewById(R.id.change_password_activity_edit_linearLayout);

		// First a confirmation that differs from the new password, then a wrong old password: each
		// is refused by a toast, and the stored password and the screen stay as they were.
		type(form, "secret1", "secret2", "secret3");
		change.findViewById(R.id.change_password_activity_title_button).performClick();
		assertEquals(string(R.string.change_password_is_not_equals), ShadowToast.getTextOfLatestToast());

		type(form, "wrong1", "secret2", "secret2");
		change.findViewById(R.id.change_password_activity_title_button).performClick();
		assertEquals(string(R.string.change_password_old_pwd_is_error), ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", prefs().GetLastLoginPwd());
		assertFalse(change.isFinishing());
	}

	@Test
	public void logOffClearsTheStoredPasswordAndEndsTheApp() {
		addUser(MOBILE, "secret1");
		MoreActivity more = more(login(MOBILE, "secret1"));
		touch(more.findViewById(R.id.more_activity_part1_relativeLayout_log_out));
		// Log off asks first, naming the account in the dialog's message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(MOBILE));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming ends the app on the next looper pass; the password is cleared but the number
		// stays stored.
		assertThrows(ExitException.class, () -> shadowOf(Looper.getMainLooper()).idle());
		assertNull(prefs().GetLastLoginPwd());
		assertEquals(MOBILE, prefs().GetLastLoginUser());
	}

	@Test
	public void aSyncEndingBeforeTheMainWindowIsBuiltStillRunsWhatFollowsIt() {
		addUser(MOBILE, "secret1");
		LoginActivity login = loginForm();
		type(login.findViewById(R.id.login_activity_edit_linearLayout), MOBILE, "secret1");
		login.findViewById(R.id.login_activity_login_button).performClick();
		LoginingActivity logining = follow(login, LoginingActivity.class);
		// Broadcast 14 arrives while LoginingActivity is still up, before MainWindowActivity
		// exists. The test then builds the main window and waits for broadcast 13, the message
		// sync that follows the sync's end.
		waitFor("the sync's end", () -> broadcastSent(14));

		follow(logining, MainWindowActivity.class);
		waitFor("the message sync that follows the sync's end", () -> broadcastSent(13));
	}
}
