package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.ExchangeActivity;
import com.obtedor.xcard.activity.LoginingActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.SendToMobileActivity;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.UserPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stub.host.ReceiverShadows;

/** The Exchange tab: exchanging cards by shaking or by its button, and sending a card to mobile numbers. */
@Config(shadows = ReceiverShadows.class)
public class ExchangeTest extends XCardTestCase {
	private static final String A = "13800000001";
	private static final String B = "13900000002";

	@Before
	public void twoUsersWithCardsAndAPhoneWithAnAccelerometer() {
		ReceiverShadows.useActivityContexts(true);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		addUser(A, "secret1");
		addUser(B, "secret2");
		mServer.admin("action=card&cardTypeId=1&mobile=" + A + "&name=Anna");
		mServer.admin("action=card&cardTypeId=1&mobile=" + B + "&name=Bo");
	}

	@After
	public void applicationContexts() {
		ReceiverShadows.useActivityContexts(false);
	}

	/**
	 * Logs in as login() does, but builds the main window once the login's sync has ended: a window
	 * built during the sync shows a placeholder card until message 14, which can miss it (jobs.md G9).
	 */
	private static MainWindowActivity loginAfterSync(String mobile, String pwd) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginingActivity.class);
		it.putExtra("user", mobile);
		it.putExtra("pwd", pwd);
		it.putExtra("type", "MOBILE");
		LoginingActivity logining = start(LoginingActivity.class, it);
		waitFor("the login's sync", () -> broadcastSent(14) && null != shadowOf(logining).peekNextStartedActivity());
		return follow(logining, MainWindowActivity.class);
	}

	/** The Exchange tab, the one the main window opens on. */
	private static ExchangeActivity exchangeTab(MainWindowActivity main) {
		return (ExchangeActivity) main.getLocalActivityManager().getActivity(string(R.string.exchange));
	}

	/** Where the phone is, stored as the app's location service stores a fix. */
	private static void locate(double latitude, double longitude) {
		UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setLocation(latitude, longitude, true);
	}

	private static void shake(ExchangeActivity exchange) {
		SensorManager sensors = (SensorManager) exchange.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 18, 4, 9.8f })
				.setTimestamp(System.nanoTime()).build());
	}

	private static void pressExchange(ExchangeActivity exchange) {
		touch(((ViewGroup) exchange.findViewById(R.id.button_exchange_card)).getChildAt(0));
	}

	/** Closes the main window with its tabs (which ends the exchange poll, G7). */
	private static void close(MainWindowActivity main) {
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnDestroy(main);
	}

	/**
	 * Closes main and starts the app's process anew for the next user, as a log-off's System.exit
	 * does on a device: the app keeps the logged-in user's id in statics (CardDBManager.lastUserID).
	 */
	private static void restart(MainWindowActivity main) throws Exception {
		close(main);
		Method restore = XCardTestCase.class.getDeclaredMethod("restoreStatics");
		restore.setAccessible(true);
		restore.invoke(null);
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	/** The message of the exchange's countdown dialog while it shows, else "". */
	private static String countdownMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing() ? shadowOf((ProgressDialog) d).getMessage().toString() : "";
	}

	private static boolean newCardDialogShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return null != d && !(d instanceof ProgressDialog) && d.isShowing()
				&& string(R.string.exchange_have_new_card_incomming).equals(shadowOf(d).getMessage().toString());
	}

	/** The names on the logged-in user's received cards. */
	private static List<String> receivedNames() {
		List<String> names = new ArrayList<String>();
		List<CardModel> cards = ReceiveCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getContactCards();
		for (CardModel c : null == cards ? new ArrayList<CardModel>() : cards) {
			names.add(c.mName);
		}
		return names;
	}

	@Test
	public void twoUsersShakingAndPressingNearbyGetEachOthersCard() throws Exception {
		MainWindowActivity main = loginAfterSync(A, "secret1");
		locate(31.2304, 121.4737);
		shake(exchangeTab(main));
		waitFor("the waiting dialog", () -> string(R.string.bump_exchange_waitting).equals(countdownMessage()));
		restart(main);

		main = loginAfterSync(B, "secret2");
		locate(31.2310, 121.4740);
		pressExchange(exchangeTab(main));
		waitFor("the new-card dialog", ExchangeTest::newCardDialogShown);
		assertEquals(List.of("Anna"), receivedNames());
		restart(main);

		main = loginAfterSync(A, "secret1");
		assertEquals(List.of("Bo"), receivedNames());
		close(main);
	}

	@Test
	public void exchangeWithoutALocationSaysSo() {
		MainWindowActivity main = loginAfterSync(A, "secret1");
		pressExchange(exchangeTab(main));
		waitFor("the toast", () -> string(R.string.bump_exchange_not_longitude_and_latitude)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", countdownMessage());
		close(main);
	}

	/** Types a number into the send-to-mobile screen of the Exchange tab and taps send. */
	private static SendToMobileActivity sendToMobile(MainWindowActivity main, String typed) {
		ExchangeActivity exchange = exchangeTab(main);
		touch(exchange.findViewById(R.id.button_send_to_moblie));
		SendToMobileActivity send = follow(exchange, SendToMobileActivity.class);
		editTexts(send.findViewById(R.id.sendcard_activity_view)).get(0).setText(typed);
		send.findViewById(R.id.sendcard_activity_title_button_send).performClick();
		return send;
	}

	@Test
	public void aCardSentToAMobileReachesTheUserOfThatNumber() throws Exception {
		MainWindowActivity main = loginAfterSync(A, "secret1");
		SendToMobileActivity send = sendToMobile(main, B);
		assertNotNull("the typed number's token", viewWithText(send.findViewById(R.id.sendcard_activity_view), B + "; "));
		waitFor("the sent toast", () -> string(R.string.send_to_moble_success).equals(ShadowToast.getTextOfLatestToast()));
		restart(main);

		main = loginAfterSync(B, "secret2");
		assertEquals(List.of("Anna"), receivedNames());
		close(main);
	}

	@Test
	public void anInvalidNumberIsRefused() {
		MainWindowActivity main = loginAfterSync(A, "secret1");
		SendToMobileActivity send = sendToMobile(main, "23900000002");
		EditText field = editTexts(send.findViewById(R.id.sendcard_activity_view)).get(0);
		assertEquals(string(R.string.account_check), String.valueOf(field.getError()));
		assertNull(ShadowDialog.getLatestDialog());
		close(main);
	}
}
