/*
 * Tests the main window after a login: the five tabs and their selected and normal icons, the
 * unread badges on the Contacts and Message tabs, and the quit dialog on BACK. icon() returns the
 * resource a tab's icon was created from, and badge() returns a tab's badge text, or null when the
 * tab has none. The badge test seeds the server with a card and two messages before logging in,
 * then marks one read and one seen and checks the counts fall.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.ExchangeActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.MyCardsActivity;
import com.obtedor.xcard.data.MessageDataControl;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


/** The main window: its tabs, their badges, its broadcasts and the quit dialog. */
public class MainWindowTest extends XCardTestCase {
	private static int icon(TabWidget tabs, int index) {
		ImageView icon = (ImageView) tabs.getChildTabViewAt(index).findViewById(android.R.id.icon);
		// The resource id the icon drawable came from is compared with the tab's selected and
		// normal drawables.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static String badge(TabWidget tabs, int index) {
		// The badge is looked up by the id R.drawable.message; a tab without a badge gives null.
		TextView badge = (TextView) tabs.getChildTabViewAt(index).findViewById(R.drawable.message);
		return null == badge ? null : badge.getText().toString();
	}

	@Test
	public void fiveTabsOpenOnExchangeAndSwapTheirIconsWhenSelected() {
		addUser("13800000001", "secret1");
		MainWindowActivity main = login("13800000001", "secret1");

		TabWidget tabs = main.getTabWidget();
		int[] labels = { R.string.contacts, R.string.my_cards, R.string.exchange, R.string.message, R.string.more };
		// There are exactly five tabs, labelled in this order.
		assertEquals(labels.length, tabs.getTabCount());
		for (int i = 0; i < labels.length; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(string(labels[i]), title.getText().toString());
		}
		assertTrue(main.getCurrentActivity() instanceof ExchangeActivity);
		// Exchange, at index 2, is selected at start, so only it shows its selected icon.
		assertEquals(R.drawable.tab_send_selected, icon(tabs, 2));
		assertEquals(R.drawable.tab_mycard_normal, icon(tabs, 1));

		// Idling after the tap lets the tab switch its activity and icons before they are checked.
		tabs.getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getCurrentActivity() instanceof MyCardsActivity);
		assertEquals(R.drawable.tab_mycard_selected, icon(tabs, 1));
		assertEquals(R.drawable.tab_send_normal, icon(tabs, 2));
	}

	@Test
	public void badgesCountTheNewCardAndTheUnreadMessagesAsTheBroadcastsSay() throws Exception {
		addUser("13800000001", "secret1");
		sendCard("13900000002", "Li Si", "", "13800000001");
		// Removing every non-digit leaves the new message's id from the admin reply, used below to
		// mark it read.
		String read = mServer.admin("action=message&mobile=13800000001&type=Notice&message=Hello").replaceAll("\\D+", "");
		mServer.admin("action=message&mobile=13800000001&type=Notice&message=Again");

		// 14 (sync end) passes the new card on as 10 and syncs the messages, which end with 13
		MainWindowActivity main = login("13800000001", "secret1");
		TabWidget tabs = main.getTabWidget();
		waitFor("the message badge", () -> null != badge(tabs, 3));
		// Both seeded messages are unread and the received card is new, so the badges read 2 and
		// 1.
		assertEquals("2", badge(tabs, 3));
		assertEquals("1", badge(tabs, 0));
		assertEquals(string(R.string.exchange_have_new_card_incomming),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a message read sends 12, a received card seen sends 11: both badges are recounted
		MessageDataControl.getInstance(main).updateReadState(read, true, false, true);
		CardModel card = ReceiveCardDataControl.getInstance(main).getContactCards().get(0);
		ReceiveCardDataControl.getInstance(main).setNewCardState(card, false);
		// After the card's new state is cleared, the reduce broadcast is sent directly so the
		// Contacts badge is recounted.
		MainWindowBroadCastReceiver.sendBroadcast(main, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_RECEIVECARD_COUNT_REDUCE);
		shadowOf(Looper.getMainLooper()).idle();
		// One message is still unread; no new card is left, so the Contacts badge is gone.
		assertEquals("1", badge(tabs, 3));
		assertNull(badge(tabs, 0));
	}

	@Test
	public void backAsksBeforeQuittingUntilToldNotToAsk() {
		addUser("13800000001", "secret1");
		MainWindowActivity main = login("13800000001", "secret1");

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.quit_application), shadowOf(quit).getTitle().toString());
		((CheckBox) shadowOf(quit).getView()).performClick();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Quitting surfaces as ExitException when the looper runs the OK handler, so reaching fail
		// means the app did not quit.
		try {
			shadowOf(Looper.getMainLooper()).idle();
			fail("OK should quit");
		} catch (ExitException e) {
			assertTrue(main.isFinishing());
		}

		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("BACK should quit without asking");
		} catch (ExitException e) {
			// The same dialog is still the latest one, so the second BACK quit without showing a
			// new dialog.
			assertTrue(quit == ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
