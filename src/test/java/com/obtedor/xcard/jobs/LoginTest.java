/*
 * Drives the login screens end to end under Robolectric: a helper fills the form's two fields,
 * clicks login and waits for the in-progress activity to start its next screen. Each test first
 * sets up accounts and cards with addUser and mServer.admin, then follows the chain of activities
 * and checks what was saved.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.LoginActivity;
import com.obtedor.xcard.activity.LoginingActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login online: from the login form through LoginingActivity against the server stand-in. */
public class LoginTest extends XCardTestCase {
	/**
	 * Treats the first field in the edit layout as the mobile number and the second as the
	 * password; returns only after the in-progress screen has started another activity, so callers
	 * can follow it at once.
	 */
	private LoginingActivity typeAndLogin(String mobile, String pwd) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		List<EditText> fields = editTexts(login.findViewById(R.id.login_activity_edit_linearLayout));
		fields.get(0).setText(mobile);
		fields.get(1).setText(pwd);
		login.findViewById(R.id.login_activity_login_button).performClick();
		LoginingActivity logining = follow(login, LoginingActivity.class);
		waitFor("the login's answer", () -> null != shadowOf(logining).peekNextStartedActivity());
		return logining;
	}

	@Test
	public void loginOpensTheMainWindowAndSyncsTheAccount() {
		addUser("13800000001", "secret1");
		mServer.admin("action=company&name=Acme");
		mServer.admin("action=card&mobile=13800000001&company=Acme&name=Zhang San&jobTitle=Sales");

		LoginingActivity logining = typeAndLogin("13800000001", "secret1");
		follow(logining, MainWindowActivity.class);
		// Waits for broadcastSent(14) so the checks below read preferences and cards only after
		// the sync has written them.
		waitFor("the sync", () -> broadcastSent(14));

		UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("13800000001", prefs.GetLastLoginUser());
		assertEquals("secret1", prefs.GetLastLoginPwd());
		List<?> cards = MyCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getMyCardList();
		assertEquals(1, cards.size());
		assertEquals("Zhang San", ((com.obtedor.xcard.database.model.CardModel) cards.get(0)).mName);
	}

	@Test
	public void wrongPasswordComesBackToTheLoginForm() {
		addUser("13800000001", "secret1");

		LoginingActivity logining = typeAndLogin("13800000001", "wrong1");
		LoginActivity again = follow(logining, LoginActivity.class);
		// The default is true, so this passes only if the intent carries the status extra set to
		// false.
		assertFalse(again.getIntent().getBooleanExtra(LoginActivity.KHH_LOGIN_BUNDLE_LOGIN_STATUS, true));
		assertEquals(string(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		// A failed login must not save the mobile number as the last user.
		assertEquals(null, UserPreferences.getInstance(RuntimeEnvironment.getApplication()).GetLastLoginUser());
	}

	@Test
	public void aPasswordFieldTappedAtOnceLeavesTheLoginFormRunning() throws Exception {
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Records an uncaught exception from any thread instead of ending the run; the finally
		// block restores the previous handler for later tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
		try {
			start(LoginActivity.class, new Intent());
			// The second form opens quicker than the 200 ms after which a form focuses its account field.
			LoginActivity login = start(LoginActivity.class, new Intent());
			editTexts(login.findViewById(R.id.login_activity_edit_linearLayout)).get(1).requestFocus();
			// Sleeping past the 200 ms delay and then idling the main looper runs the tasks that
			// came due, while the password field already holds focus.
			Thread.sleep(300);
			shadowOf(login.getMainLooper()).idle();
			assertNull(crash.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
