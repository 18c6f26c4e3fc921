/*
 * Drives the Exchange tab through Robolectric against two accounts that each own one named card.
 * Each test logs in through the main window, acts on the tab, and waits for a dialog or toast. It
 * then restarts the app and logs in as the other user to read that user's received cards. A shake
 * is a single accelerometer event, which is why setup registers an accelerometer with the shadow
 * sensor manager. The position is written into preferences rather than coming from a location
 * provider. The dialog and toast checks read only the most recent one from Robolectric's shadows.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.ExchangeActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.SendToMobileActivity;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;


/** The Exchange tab: exchanging cards by shaking or by its button, and sending a card to mobile numbers. */
public class ExchangeTest extends XCardTestCase {
	/**
	 * Mobile numbers that serve both as the two account names and as the target of a send.
	 */
	private static final String A = "13800000001";
	private static final String B = "13900000002";

	@Before
	public void twoUsersWithCardsAndAPhoneWithAnAccelerometer() {
		// Without a registered accelerometer getDefaultSensor returns null, and shake could not
		// build its event.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		addUser(A, "secret1");
		addUser(B, "secret2");
		// Gives each account a type-1 card with a name; the received-card assertions compare those
		// names.
		mServer.admin("action=card&cardTypeId=1&mobile=" + A + "&name=Anna");
		mServer.admin("action=card&cardTypeId=1&mobile=" + B + "&name=Bo");
	}

	/** The Exchange tab, the one the main window opens on. */
	private static ExchangeActivity exchangeTab(MainWindowActivity main) {
		// Tabs are looked up by their label string, so renaming the tab's label resource breaks
		// this lookup.
		return (ExchangeActivity) main.getLocalActivityManager().getActivity(string(R.string.exchange));
	}

	/** Where the phone is, stored as the app's location service stores a fix. */
	private static void locate(double latitude, double longitude) {
		UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setLocation(latitude, longitude, true);
	}

	private static void shake(ExchangeActivity exchange) {
		SensorManager sensors = (SensorManager) exchange.getSystemService(Context.SENSOR_SERVICE);
		// One reading of 18, 4 and 9.8 on x, y and z: its magnitude, about 20.9, is more than
		// twice gravity's 9.8, and the tests rely on it being taken as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 18, 4, 9.8f })
				.setTimestamp(System.nanoTime()).build());
	}

	private static void pressExchange(ExchangeActivity exchange) {
		// The exchange button is a container, and the touch goes to its first child.
		touch(((ViewGroup) exchange.findViewById(R.id.button_exchange_card)).getChildAt(0));
	}

	/** The message of the exchange's countdown dialog while it shows, else "". */
	private static String countdownMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a ProgressDialog that is still showing counts, so a dismissed countdown reads as
		// "".
		return d instanceof ProgressDialog && d.isShowing() ? shadowOf((ProgressDialog) d).getMessage().toString() : "";
	}

	private static boolean newCardDialogShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is itself an AlertDialog, so it is excluded and the countdown is never
		// taken for the new-card prompt.
		return null != d && !(d instanceof ProgressDialog) && d.isShowing()
				&& string(R.string.exchange_have_new_card_incomming).equals(shadowOf(d).getMessage().toString());
	}

	/** The names on the logged-in user's received cards. */
	private static List<String> receivedNames() {
		List<String> names = new ArrayList<String>();
		List<CardModel> cards = ReceiveCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getContactCards();
		// getContactCards may return null when nothing was received, which reads here as no names.
		for (CardModel c : null == cards ? new ArrayList<CardModel>() : cards) {
			names.add(c.mName);
		}
		return names;
	}

	@Test
	public void twoUsersShakingAndPressingNearbyGetEachOthersCard() throws Exception {
		MainWindowActivity main = login(A, "secret1");
		locate(31.2304, 121.4737);
		shake(exchangeTab(main));
		// A's shake leaves an exchange waiting; the app then restarts before B presses the button
		// at a point about 70 m away.
		waitFor("the waiting dialog", () -> string(R.string.bump_exchange_waitting).equals(countdownMessage()));
		restartApp();

		main = login(B, "secret2");
		locate(31.2310, 121.4740);
		pressExchange(exchangeTab(main));
		// B gets A's card as soon as the new-card prompt shows.
		waitFor("the new-card dialog", ExchangeTest::newCardDialogShown);
		assertEquals(List.of("Anna"), receivedNames());
		restartApp();

		main = login(A, "secret1");
		// A sees B's card after logging in again, so the exchange went both ways.
		assertEquals(List.of("Bo"), receivedNames());
	}

	@Test
	public void exchangeWithoutALocationSaysSo() {
		MainWindowActivity main = login(A, "secret1");
		// No locate call, so there is no stored position: the tab only toasts and never opens the
		// countdown.
		pressExchange(exchangeTab(main));
		waitFor("the toast", () -> string(R.string.bump_exchange_not_longitude_and_latitude)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", countdownMessage());
	}

	/** Types a number into the send-to-mobile screen of the Exchange tab and taps send. */
	private static SendToMobileActivity sendToMobile(MainWindowActivity main, String typed) {
		ExchangeActivity exchange = exchangeTab(main);
		touch(exchange.findViewById(R.id.button_send_to_moblie));
		SendToMobileActivity send = follow(exchange, SendToMobileActivity.class);
		// The first EditText under the form is the number field.
		editTexts(send.findViewById(R.id.sendcard_activity_view)).get(0).setText(typed);
		send.findViewById(R.id.sendcard_activity_title_button_send).performClick();
		return send;
	}

	@Test
	public void aCardSentToAMobileReachesTheUserOfThatNumber() throws Exception {
		MainWindowActivity main = login(A, "secret1");
		SendToMobileActivity send = sendToMobile(main, B);
		// The typed number is shown again as a token ending in "; ".
		assertNotNull("the typed number's token", viewWithText(send.findViewById(R.id.sendcard_activity_view), B + "; "));
		waitFor("the sent toast", () -> string(R.string.send_to_moble_success).equals(ShadowToast.getTextOfLatestToast()));
		restartApp();

		main = login(B, "secret2");
		assertEquals(List.of("Anna"), receivedNames());
	}

	@Test
	public void anInvalidNumberIsRefused() {
		MainWindowActivity main = login(A, "secret1");
		// An 11-digit number that starts with 2 is refused: the field shows the account_check
		// error and no dialog opens.
		SendToMobileActivity send = sendToMobile(main, "23900000002");
		EditText field = editTexts(send.findViewById(R.id.sendcard_activity_view)).get(0);
		assertEquals(string(R.string.account_check), String.valueOf(field.getError()));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
