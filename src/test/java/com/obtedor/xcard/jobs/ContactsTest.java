/*
 * Robolectric tests for the Contacts tab and its three sub-tabs, received, private and phone
 * contacts, plus card detail, reply and saving received cards to the phone book. Before each test
 * a contacts provider is registered and the user ME is created with one own card. Each test then
 * logs in, has other users send cards with sendCard, syncs by a pull gesture on the received list,
 * and checks the lists, the server's REST answers and the phone's contacts. Sub-tabs are found by
 * their label strings, and finished screens' results are handed back by hand.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.BMapMapActivity;
import com.obtedor.xcard.activity.CardDetailActivity;
import com.obtedor.xcard.activity.ContactsActivity;
import com.obtedor.xcard.activity.LocalContactsSelectActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.ModifyCardActivity;
import com.obtedor.xcard.activity.MyCardsActivity;
import com.obtedor.xcard.activity.PreviewAcitivty;
import com.obtedor.xcard.activity.ReplyActivity;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.UserPreferences;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.ContactsProviderStandIn;

/**
 * The Contacts tab against the server stand-in and the contacts stand-in: received, private and
 * phone contacts, quick search, card detail, reply, and saving received cards to the phone book.
 */
public class ContactsTest extends XCardTestCase {
	/**
	 * ME is the logged-in user; B and C are the numbers that send cards to ME.
	 */
	private static final String ME = "13800000001";
	private static final String PWD = "secret1";
	private static final String B = "13900000002";
	private static final String C = "13900000003";

	@Before
	public void setUpContacts() {
		ContactsProviderStandIn.register();
		addUser(ME, PWD);
		// ME's own card, named Me, is the card that replies and auto-replies send back.
		mServer.admin("action=card&cardTypeId=1&mobile=" + ME + "&name=Me&mobilephone=" + ME + "&companyName=Acme");
	}

	/** A contact in the phone's contacts provider, as the phone's own contacts app stores one. */
	private static void addPhoneContact(String name, String mobile) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The raw contact comes first; the two data rows take its new id through a back reference
		// to operation 0, so both attach to it.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
		// data1 of the structured-name row holds the display name the phone shows.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue("data1", name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, mobile)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** The names of the phone's contacts with this number. */
	private static List<String> phoneContactsWith(String number) {
		List<String> names = new ArrayList<String>();
		// The number must match exactly, so a differently formatted number is not found;
		// try-with-resources closes the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { "display_name" }, Phone.NUMBER + " = ?", new String[] { number }, null)) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		}
		return names;
	}

	private ContactsActivity openContacts(MainWindowActivity main) throws Exception {
		// The tab activity is looked up by its label and polled for, since it may not exist right
		// after the switch.
		settle();
		main.getTabHost().setCurrentTab(0);
		waitFor("the contacts tab", () -> null != main.getLocalActivityManager().getActivity(string(R.string.contacts)));
		return (ContactsActivity) main.getLocalActivityManager().getActivity(string(R.string.contacts));
	}

	private Activity openTab(ContactsActivity contacts, int index, int label) {
		contacts.getTabHost().setCurrentTab(index);
		Activity tab = contacts.getLocalActivityManager().getActivity(string(label));
		// Waits until the tab's container holds a list.
		waitFor("the list", () -> null != list(tab));
		return tab;
	}

	/** The tab's list (the private tab's first resume may add an empty one before it). */
	private static ListView list(Activity tab) {
		ViewGroup container = (ViewGroup) tab.findViewById(R.id.received_contacts_linearLayout_list_container);
		return (ListView) container.getChildAt(container.getChildCount() - 1);
	}

	/** The names the tab's list shows, in order (blank padding rows left out). */
	private static List<String> names(Activity tab) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
			Object item = list(tab).getAdapter().getItem(i);
			if (item instanceof CardModel && null != ((CardModel) item).mName) {
				out.add(((CardModel) item).mName);
			}
		}
		return out;
	}

	/** The row the tab's list shows for the card named name, as its adapter builds it. */
	private static View row(Activity tab, String name) {
		ListView list = list(tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CardModel && name.equals(((CardModel) item).mName)) {
				// getView with no recycled view builds a fresh row, so the row exists even when
				// the list has not laid it out.
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Throwing AssertionError fails the test and names the missing card.
		throw new AssertionError(name + " not listed");
	}

	/** Opens the received list, pulls it down from its top, lets go and waits until it shows count cards. */
	private Activity pullIn(ContactsActivity contacts, int count) {
		Activity received = openTab(contacts, 0, R.string.received_contacts);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a small move to 20, a long drag to 2000, then release there: a pull from
		// the list's top, with events 10 ms apart from one start time.
		int[] ys = { 10, 20, 2000, 2000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			list(received).dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 10, ys[i], 0));
		}
		// The sync is done once the list shows the expected number of cards.
		waitFor("the pulled sync", () -> names(received).size() == count);
		return received;
	}

	private static String title(ContactsActivity contacts, int index) {
		View tab = contacts.getTabHost().getTabWidget().getChildAt(index);
		// The tab indicator's title text, such as the received label followed by (2).
		return ((TextView) tab.findViewById(android.R.id.title)).getText().toString();
	}

	/** Taps the card named name and opens the detail screen the tab's parent starts. */
	private CardDetailActivity detail(ContactsActivity contacts, Activity tab, String name) {
		row(tab, name).performClick();
		return follow(contacts, CardDetailActivity.class);
	}

	/** Hands the result the activity finished with back to its starter (the result's request code). */
	private static void returnResult(Activity starter, Intent request, Activity finished) {
		// Only a finished screen has a final result, so that is asserted before the result code
		// and data are passed to the starter.
		assertTrue(finished.isFinishing());
		shadowOf(starter).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button's handler posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void receivedCardsAreListedByNameSpellingAndPullingSyncsNewOnes() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		sendCard(B, "张三", "", ME);
		sendCard(C, "李四", "", ME);
		Activity received = pullIn(contacts, 2);
		// The list is sorted by the names' spelling: li comes before zhang, so 李四 precedes 张三.
		assertEquals(Arrays.asList("李四", "张三"), names(received));
		// A freshly synced card shows the new marker, and the tab title counts the two cards.
		assertEquals(View.VISIBLE, row(received, "张三").findViewById(R.id.card_list_item_module_myImageView_new).getVisibility());
		assertEquals(string(R.string.received_contacts) + "(2)", title(contacts, 0));
	}

	@Test
	public void quickSearchFindsContactsByNameSpellingAndNumber() throws Exception {
		// Private cards are created on the server through REST, with the Chinese name URL-encoded
		// as UTF-8.
		rest(ME, PWD, "kinghhPrivateCardService.create&detail.mobilephone=13700000005&detail.name=" + URLEncoder.encode("王五", "UTF-8"));
		rest(ME, PWD, "kinghhPrivateCardService.create&detail.mobilephone=13700000006&detail.name=Zed");
		addPhoneContact("赵六", "13600000006");
		addPhoneContact("Amy", "13600000007");
		ContactsActivity contacts = openContacts(login(ME, PWD));
		sendCard(B, "张三", "", ME);
		sendCard(C, "李四", "", ME);
		Activity received = pullIn(contacts, 2);
		// "zs" matches the initials of zhang san and C's number finds 李四. "wangwu" matches the
		// full spelling of 王五 but not Zed. A single character matches a phone contact, and a
		// number finds Amy.
		assertEquals(Arrays.asList("张三"), search(received, "zs"));
		assertEquals(Arrays.asList("李四"), search(received, C));
		Activity created = openTab(contacts, 1, R.string.created_contacts);
		assertEquals(Arrays.asList("王五"), search(created, "wangwu"));
		Activity phone = openTab(contacts, 2, R.string.local_contacts);
		assertEquals(Arrays.asList("赵六"), search(phone, "赵"));
		assertEquals(Arrays.asList("Amy"), search(phone, "13600000007"));
	}

	private static List<String> search(Activity tab, String text) {
		// The search box is the first EditText in the tab's window, and the list filters as soon
		// as the text is set.
		editTexts(tab.getWindow().getDecorView()).get(0).setText(text);
		return names(tab);
	}

	@Test
	public void cardDetailCallsTextsMailsMapsAndPreviews() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		// The leading comma adds a second number to the card, which item 1 of the dial dialog
		// selects, giving tel:13700000002.
		sendCard(B, "张三", ",13700000002&email=zs@acme.cn&address=Main+St+1&city=Beijing", ME);
		Activity received = pullIn(contacts, 1);
		CardDetailActivity detail = detail(contacts, received, "张三");
		// Opening the detail clears the card's new state, so no new received cards remain.
		assertEquals(0, ReceiveCardDataControl.getInstance(detail).getLocalNewContactCardCount());
		touch(detail.findViewById(R.id.card_detail_linearLayout_dial_tel));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		clickPositive();
		assertEquals("tel:13700000002", shadowOf(detail).getNextStartedActivity().getDataString());
		// The message choice is confirmed and texts the card's first number, B.
		touch(detail.findViewById(R.id.card_detail_LinearLayout_mssage));
		clickPositive();
		assertEquals("smsto:" + B, shadowOf(detail).getNextStartedActivity().getDataString());
		touch(detail.findViewById(R.id.card_detail_LinearLayout_send_email));
		assertEquals("mailto:zs@acme.cn", shadowOf(detail).getNextStartedActivity().getDataString());
		// Map and card-image taps open the map and preview screens, checked by class name.
		touch(detail.findViewById(R.id.card_detail_linearLayout_map_show));
		assertEquals(BMapMapActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		touch(detail.findViewById(R.id.card_module_linearLayout_card_container));
		assertEquals(PreviewAcitivty.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletingAReceivedCardRemovesItHereAndOnTheServer() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		sendCard(B, "张三", "", ME);
		Activity received = pullIn(contacts, 1);
		CardDetailActivity detail = detail(contacts, received, "张三");
		// Delete asks for confirmation. After it the detail screen finishes, and its result makes
		// the received list drop the card.
		detail.findViewById(R.id.card_detail_activity_button1_delete).performClick();
		clickPositive();
		waitFor("the delete", detail::isFinishing);
		returnResult(contacts, detail.getIntent(), detail);
		waitFor("the list without it", () -> names(received).isEmpty());
		// The server's received card book no longer names the card.
		assertFalse(rest(ME, PWD, "exchangeCardService.getReceiverCardBookSyn").contains("张三"));
	}

	@Test
	public void aTapOnAReceivedCardDuringASyncAsksToWait() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		sendCard(B, "张三", "", ME);
		Activity received = pullIn(contacts, 1);
		// The static syncing flag is set directly, so the tap sees a sync in progress without one
		// running.
		MainWindowActivity.mIsSyncing = true;
		row(received, "张三").performClick();
		assertEquals(string(R.string.sync_waiting), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Instead of opening the detail, the tap shows the wait dialog and starts no activity.
		assertEquals(null, shadowOf((Activity) contacts).getNextStartedActivity());
	}

	@Test
	public void replyingSendsTheChosenOwnCardBackAndClearsTheReplyFlag() throws Exception {
		// A second own card, Me2, gives the reply screen a choice besides Me.
		mServer.admin("action=card&cardTypeId=1&mobile=" + ME + "&name=Me2&mobilephone=" + ME + "&companyName=Acme");
		ContactsActivity contacts = openContacts(login(ME, PWD));
		sendCard(B, "张三", "", ME);
		Activity received = pullIn(contacts, 1);
		touch(row(received, "张三").findViewById(R.id.card_list_item_module_button_reply));
		ReplyActivity reply = follow(contacts, ReplyActivity.class);
		// Idling runs the reply screen's posted work before its buttons are used.
		shadowOf(Looper.getMainLooper()).idle();
		reply.findViewById(R.id.reply_activity_other_button).performClick();
		Intent select = shadowOf(reply).getNextStartedActivity();
		assertEquals(MyCardsActivity.class.getName(), select.getComponent().getClassName());
		// The picker's result is built by hand: the own card named Me2 is returned as RESULT_OK
		// under the "card" extra.
		for (Object card : MyCardDataControl.getInstance(reply).getMyCardList()) {
			if ("Me2".equals(((CardModel) card).mName)) {
				shadowOf(reply).receiveResult(select, Activity.RESULT_OK, new Intent(select).putExtra("card", (CardModel) card));
			}
		}
		reply.findViewById(R.id.reply_activity_reply_button).performClick();
		waitFor("the reply", reply::isFinishing);
		returnResult(contacts, reply.getIntent(), reply);
		// After the reply's result the row hides its reply button, and B's card book on the server
		// contains Me2.
		waitFor("the reply button gone",
				() -> View.GONE == row(received, "张三").findViewById(R.id.card_list_item_module_button_reply).getVisibility());
		assertTrue(rest(B, SENDER_PWD, "exchangeCardService.getReceiverCardBookSyn").contains("\"name\":\"Me2\""));
	}

	@Test
	public void autoReplySendsMyCardBackToEveryNewCard() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		// Auto reply is switched on before the cards arrive, so the sync replies to both senders
		// with the own card Me.
		UserPreferences.getInstance(contacts).setAutoReplyCard(true);
		sendCard(B, "张三", "", ME);
		sendCard(C, "李四", "", ME);
		pullIn(contacts, 2);
		// The wait ends when no received card still has mIsNeedReply set.
		waitFor("the replies", () -> {
			for (CardModel card : ReceiveCardDataControl.getInstance(contacts).getContactCards()) {
				if (card.mIsNeedReply) {
					return false;
				}
			}
			return true;
		});
		assertTrue(rest(B, SENDER_PWD, "exchangeCardService.getReceiverCardBookSyn").contains("\"name\":\"Me\""));
		assertTrue(rest(C, SENDER_PWD, "exchangeCardService.getReceiverCardBookSyn").contains("\"name\":\"Me\""));
	}

	@Test
	public void privateContactsAreCreatedEditedAndDeleted() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		Activity created = openTab(contacts, 1, R.string.created_contacts);
		// On this tab the refresh button opens a blank ModifyCardActivity for a new card.
		created.findViewById(R.id.received_contacts_activity_button_refresh).performClick();
		ModifyCardActivity create = follow(contacts, ModifyCardActivity.class);
		List<EditText> fields = editTexts(create.getWindow().getDecorView());
		// Fields 0, 2 and 6 receive the name, the mobile number and the company.
		fields.get(0).setText("王五");
		fields.get(2).setText("13700000005");
		fields.get(6).setText("Acme");
		saveAndReturn(create, contacts);
		waitFor("the new contact", () -> names(created).equals(Arrays.asList("王五")));
		// Private cards show no reply button, and the tab title counts them.
		assertEquals(View.GONE, row(created, "王五").findViewById(R.id.card_list_item_module_button_reply).getVisibility());
		assertEquals(string(R.string.created_contacts) + "(1)", title(contacts, 1));

		CardDetailActivity detail = detail(contacts, created, "王五");
		detail.findViewById(R.id.card_detail_activity_title_button_edit).performClick();
		// Edit is started by the detail screen, so its result goes back there. The back button
		// then returns the detail's result to Contacts, which lists the new name.
		ModifyCardActivity edit = follow(detail, ModifyCardActivity.class);
		editTexts(edit.getWindow().getDecorView()).get(0).setText("王六");
		saveAndReturn(edit, detail);
		detail.findViewById(R.id.card_detail_activity_title_button_back).performClick();
		returnResult(contacts, detail.getIntent(), detail);
		waitFor("the edited contact", () -> names(created).equals(Arrays.asList("王六")));

		detail = detail(contacts, created, "王六");
		detail.findViewById(R.id.card_detail_activity_button1_delete).performClick();
		clickPositive();
		waitFor("the delete", detail::isFinishing);
		returnResult(contacts, detail.getIntent(), detail);
		waitFor("the list without it", () -> names(created).isEmpty());
		String sync = rest(ME, PWD, "kinghhPrivateCardService.synCard");
		// The server keeps the deleted card marked isDelete y, and no card marked n remains.
		assertTrue(sync.contains("\"isDelete\":\"y\"") && !sync.contains("\"isDelete\":\"n\""));
	}

	/** Saves the edited card and hands the result back to the screen that asked for it. */
	private static void saveAndReturn(ModifyCardActivity modify, Activity starter) {
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		waitFor("the save", modify::isFinishing);
		returnResult(starter, modify.getIntent(), modify);
	}

	@Test
	public void phoneContactsListThePhoneAndTheSimAndATapCalls() throws Exception {
		addPhoneContact("Bob", "13600000002");
		addPhoneContact("Amy", "13600000001");
		ContentValues sim = new ContentValues();
		sim.put("tag", "Cid");
		sim.put("number", "13600000003");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://icc/adn"), sim);
		MainWindowActivity main = login(ME, PWD);
		ContactsActivity contacts = openContacts(main);
		Activity phone = openTab(contacts, 2, R.string.local_contacts);
		// Phone and SIM contacts appear in one list sorted by name, and the title counts all
		// three.
		assertEquals(Arrays.asList("Amy", "Bob", "Cid"), names(phone));
		assertEquals(string(R.string.local_contacts) + "(3)", title(contacts, 2));
		// Tapping a row's content calls its number; the main window starts the call.
		row(phone, "Bob").findViewById(R.id.local_contacts_list_item_module_relativeLayout_content_all_container).performClick();
		assertEquals("tel:13600000002", shadowOf((Activity) main).getNextStartedActivity().getDataString());
	}

	@Test
	public void thePickerReturnsTheCheckedPhoneContacts() throws Exception {
		addPhoneContact("Amy", "13600000001");
		addPhoneContact("Bob", "13600000002");
		LocalContactsSelectActivity picker = start(LocalContactsSelectActivity.class, new Intent());
		waitFor("the list", () -> null != viewWithText(picker.getWindow().getDecorView(), "Bob"));
		View bob = viewWithText(picker.getWindow().getDecorView(), "Bob");
		// Walks up from the name's text view to the row that holds the checkbox.
		while (null == bob.findViewById(R.id.contact_list_item_module_checkBox)) {
			bob = (View) bob.getParent();
		}
		bob.findViewById(R.id.contact_list_item_module_checkBox).performClick();
		picker.findViewById(R.id.local_contacts_select_activity_bottom_add_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The first picked contact is a CardModel under extra "0", with Bob's number in
		// mMoblieList.
		CardModel picked = (CardModel) shadowOf(picker).getResultIntent().getSerializableExtra("0");
		assertEquals(Arrays.asList("13600000002"), picked.mMoblieList);
	}

	@Test
	public void newCardsAreSavedToThePhoneBookAsChosenInTheDialog() throws Exception {
		ContactsActivity contacts = openContacts(login(ME, PWD));
		sendCard(B, "张三", "&email=zs@acme.cn", ME);
		sendCard(C, "李四", "", ME);
		pullIn(contacts, 2);
		// After the sync the app asks, in a dialog with this title, which new cards to save.
		waitFor("the question", () -> null != ShadowAlertDialog.getLatestAlertDialog() && string(R.string.rec_card_comfirm_add_to_contacts_title)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is 张三 here; only checked cards are saved, so C's number stays out of the phone
		// book.
		shadowOf(ask).clickOnItem(0);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the save", () -> string(R.string.rec_card_comfirm_add_to_contacts_message_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("张三"), phoneContactsWith(B));
		assertEquals(Arrays.asList(), phoneContactsWith(C));
	}

	@Test
	public void autoSaveAddsNewCardsAndSkipsOnesThePhoneHas() throws Exception {
		// B is already in the phone as Zhang before auto save is switched on.
		addPhoneContact("Zhang", B);
		MainWindowActivity main = login(ME, PWD);
		UserPreferences.getInstance(main).SetAutoSaveToPhonebook(true);
		ContactsActivity contacts = openContacts(main);
		sendCard(B, "张三", "", ME);
		sendCard(C, "李四", "", ME);
		pullIn(contacts, 2);
		// Two toasts mark both outcomes: B keeps its one existing contact with no duplicate, while
		// C is added as 李四.
		waitFor("both saves", () -> 2 <= ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("Zhang"), phoneContactsWith(B));
		assertEquals(Arrays.asList("李四"), phoneContactsWith(C));
	}
}
