/*
 * Drives the my-cards tab end to end under Robolectric. Each test seeds the test server with a
 * user and cards through admin actions, logs in, opens the second tab, then clicks through the
 * list, the modify screen and its dialogs. Results are checked twice: once in the adapter the
 * screen shows and once in what MyCardDataControl stored, so a change must reach both. A screen
 * started for a result does not report back here by itself, so the tests take the started intent
 * and pass the child's result to receiveResult before reading the list again.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.ExchangeActivity;
import com.obtedor.xcard.activity.GallerySelectorActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.ModifyCardActivity;
import com.obtedor.xcard.activity.MyCardsActivity;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.model.CardModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** My cards: the list; an own card created, modified, hidden, deleted, given a template; the default card. */
public class MyCardsTest extends XCardTestCase {
	/**
	 * The login number, which also owns every card seeded through mServer, so the sync after login
	 * brings those cards to this user.
	 */
	private static final String ME = "13800000001";

	/** A user with a company card and, with own, an own card. */
	private MainWindowActivity loginWithCards(boolean own) {
		addUser(ME, "secret1");
		mServer.admin("action=company&name=Acme");
		mServer.admin("action=card&mobile=" + ME + "&company=Acme&name=Zhang San&mobilephone=" + ME);
		if (own) {
			// The second card is the own one. The first test expects it after the company card in
			// the list, and openOwnCard relies on that by tapping position 1.
			mServer.admin("action=card&mobile=" + ME + "&cardTypeId=1&name=Wang Wu&mobilephone=13700000003&companyName=Home");
		}
		return login(ME, "secret1");
	}

	private static MyCardsActivity myCards(MainWindowActivity main) {
		// Tab 1 is clicked and the main looper idled so the tab's activity exists before it is
		// read; the cast fails if tab 1 hosts any other activity.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (MyCardsActivity) main.getCurrentActivity();
	}

	private static ListView list(Activity activity) {
		// The list is taken as child 0 of its container rather than found by id, so the container
		// must hold the list first.
		return (ListView) ((LinearLayout) activity.findViewById(R.id.my_cards_activity_linearLayout_list_container)).getChildAt(0);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Names come from the adapter's items, not from row views, so rows that were never laid
		// out are still counted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((CardModel) list.getAdapter().getItem(i)).mName);
		}
		return names;
	}

	/** A tap on the card at position, as the list shows it. */
	private static void tapCard(ListView list, int position) {
		// A fresh row is built from the adapter with no convert view, and the card container
		// inside it is touched, as a user's tap would be.
		View row = list.getAdapter().getView(position, null, list);
		touch(row.findViewById(R.id.card_module_linearLayout_card_container));
	}

	private static List<String> storedNames() {
		List<String> names = new ArrayList<String>();
		List<CardModel> cards = MyCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getMyCardList();
		// The null check runs before size(), so a null stored list gives an empty result instead
		// of an exception.
		for (int i = 0; null != cards && i < cards.size(); i++) {
			names.add(cards.get(i).mName);
		}
		return names;
	}

	@Test
	public void myCardsListsTheOwnAndTheCompanyCardAfterTheSync() {
		MyCardsActivity myCards = myCards(loginWithCards(true));

		// Company card first, own card second, both after the sync that login triggers.
		assertEquals(List.of("Zhang San", "Wang Wu"), names(list(myCards)));
		// With an own card present the create button is hidden; the next test shows it visible
		// when there is none.
		assertEquals(View.GONE, myCards.findViewById(R.id.my_cards_activity_title_button_create_card).getVisibility());
	}

	@Test
	public void plusCreatesAnOwnCardFromTheDefaultCard() {
		MyCardsActivity myCards = myCards(loginWithCards(false));
		View plus = myCards.findViewById(R.id.my_cards_activity_title_button_create_card);
		assertEquals(View.VISIBLE, plus.getVisibility());

		plus.performClick();
		ModifyCardActivity modify = follow(myCards, ModifyCardActivity.class);
		// The new card is prefilled from the default card, so the first name field starts with the
		// company card's name.
		assertEquals("Zhang San", editTexts(modify.findViewById(R.id.modify_card_linearLayout_name_and_title)).get(0).getText().toString());
		editTexts(modify.findViewById(R.id.modify_card_linearLayout_name_and_title)).get(0).setText("Zhang Private");
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		// Saving need not finish at once, so waitFor polls isFinishing instead of idling the
		// looper a single time.
		waitFor("the new card", () -> modify.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		// The intent the list started is paired with the modify screen's result and handed back,
		// so MyCardsActivity runs its result handling before the list is read.
		shadowOf(myCards).receiveResult(shadowOf(myCards).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(modify).getResultIntent());
		assertEquals(List.of("Zhang San", "Zhang Private"), names(list(myCards)));
		// The new card follows the company card both in the list and in storage.
		assertEquals(List.of("Zhang San", "Zhang Private"), storedNames());
	}

	/** The edit field of the row labelled label under root. */
	private static EditText field(View root, int label) {
		// The label's text view is found, and its grandparent is taken as the row holding both
		// label and edit field; another nesting of the row layout breaks this lookup.
		return editTexts((View) viewWithText(root, string(label)).getParent().getParent()).get(0);
	}

	/** Picks the item labelled item in the "add" dialog that the button opens. */
	private static void add(ModifyCardActivity modify, int button, int item) {
		modify.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		// Every item whose text equals the label is clicked, so a duplicate label would be clicked
		// twice. If nothing matches, nothing is added and the later field lookup fails.
		for (int i = 0; i < items.getCount(); i++) {
			if (string(item).equals(items.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		// Runs the posted work of the click so the added row exists before its field is looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ModifyCardActivity openOwnCard(MyCardsActivity myCards) {
		// Position 1 holds the second card in the list; for loginWithCards(true) that is the own
		// card.
		tapCard(list(myCards), 1);
		return follow(myCards, ModifyCardActivity.class);
	}

	private static CardModel stored(String name) {
		// Returns the first stored card with that name, or null. Callers dereference the result,
		// so a missing card surfaces as a NullPointerException rather than an assertion failure.
		for (CardModel card : MyCardDataControl.getInstance(RuntimeEnvironment.getApplication()).getMyCardList()) {
			if (name.equals(card.mName)) {
				return card;
			}
		}
		return null;
	}

	@Test
	public void everyRowOfAnOwnCardIsSavedAndSyncedBack() {
		MyCardsActivity myCards = myCards(loginWithCards(true));
		ModifyCardActivity modify = openOwnCard(myCards);

		List<EditText> nameAndTitle = editTexts(modify.findViewById(R.id.modify_card_linearLayout_name_and_title));
		nameAndTitle.get(0).setText("Wang Liu");
		nameAndTitle.get(1).setText("Manager");
		View contact = modify.findViewById(R.id.modify_activity_edit_linearLayout_contact);
		field(contact, R.string.mobile).setText("13700000004");
		field(contact, R.string.telephone).setText("010-12345678");
		field(contact, R.string.fax).setText("010-87654321");
		field(contact, R.string.email).setText("wang@acme.com");
		View company = modify.findViewById(R.id.modify_activity_edit_linearLayout_company);
		field(company, R.string.comany).setText("Acme Home");
		((Spinner) company.findViewById(R.id.module_address_input_spinner_province)).setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) company.findViewById(R.id.module_address_input_spinner_city)).setSelection(3);
		((EditText) company.findViewById(R.id.module_address_input_editText_street)).setText("1 Keji Road");
		// Department, company email and zip code rows are added through the company add dialog
		// before they can be filled.
		for (int item : new int[] { R.string.department, R.string.co_email, R.string.zipcode }) {
			add(modify, R.id.modify_activity_edit_relativeLayout_add_company_item, item);
		}
		field(company, R.string.department).setText("Sales");
		// Counted from the end of the company block. With the rows added in the loop's order, the
		// zip code is last and the company email sits just before it.
		editTexts(company).get(editTexts(company).size() - 2).setText("sales@acme.com");
		field(company, R.string.zipcode).setText("518000");
		for (int item : new int[] { R.string.qq, R.string.msn, R.string.web_site }) {
			add(modify, R.id.modify_activity_edit_relativeLayout_add_more, item);
		}
		View social = modify.findViewById(R.id.modify_activity_edit_linearLayout_add_more_contact);
		field(social, R.string.qq).setText("12345");
		field(social, R.string.msn).setText("wang@msn.com");
		field(social, R.string.web_site).setText("www.acme.com");
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		waitFor("the update", () -> modify.isFinishing());

		// Found by the new name, so the rename must have been stored.
		CardModel card = stored("Wang Liu");
		assertEquals("Manager", card.mTitle);
		assertEquals(List.of("13700000004"), card.mMoblieList);
		assertEquals(List.of("010-12345678"), card.mTelephoneList);
		assertEquals(List.of("010-87654321"), card.mFaxList);
		assertEquals(List.of("wang@acme.com"), card.mEmailList);
		assertEquals("Acme Home", card.mCompany);
		assertEquals(List.of("广东", "深圳", "1 Keji Road"), List.of(card.mProvince, card.mCity, card.mDetailAddress));
		assertEquals(List.of("Sales", "518000"), List.of(card.mDepartment, card.mZipCode));
		assertEquals(List.of("sales@acme.com"), card.mCoEmailList);
		assertEquals(List.of("12345", "wang@msn.com", "www.acme.com"), List.of(card.mQQ, card.mMSN, card.mWebPage));
	}

	@Test
	public void everyCompanyEmailOfACardIsSavedAgain() {
		// Seeds the own card with two company emails in col1, then saves without any edit.
		addUser(ME, "secret1");
		mServer.admin("action=company&name=Acme");
		mServer.admin("action=card&mobile=" + ME + "&company=Acme&name=Zhang San&mobilephone=" + ME);
		mServer.admin("action=card&mobile=" + ME + "&cardTypeId=1&name=Wang Wu&mobilephone=13700000003&companyName=Home"
				+ "&col1=a@home.com,b@home.com");
		ModifyCardActivity modify = openOwnCard(myCards(login(ME, "secret1")));
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		waitFor("the update", () -> modify.isFinishing());

		// Both emails must survive the load and save round trip, in order.
		assertEquals(List.of("a@home.com", "b@home.com"), stored("Wang Wu").mCoEmailList);
	}

	@Test
	public void aRowItsCheckRefusesIsNotSaved() {
		MyCardsActivity myCards = myCards(loginWithCards(true));
		ModifyCardActivity modify = openOwnCard(myCards);
		View contact = modify.findViewById(R.id.modify_activity_edit_linearLayout_contact);

		for (int label : new int[] { R.string.email, R.string.mobile }) {
			EditText row = field(contact, label);
			row.setText("not valid");
			modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(string(R.string.check_input_validity),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(string(R.string.email == label ? R.string.email_check : R.string.mobile_check),
					row.getError().toString());
			row.setText("");
		}
		// No save went through, so the screen is still open and the stored mobile is the seeded
		// one.
		assertFalse(modify.isFinishing());
		assertEquals(List.of("13700000003"), stored("Wang Wu").mMoblieList);
	}

	@Test
	public void theUpdateTypeRowMakesTheCardFriendsOnlyOrVisibleToAll() {
		MyCardsActivity myCards = myCards(loginWithCards(true));
		ModifyCardActivity modify = openOwnCard(myCards);
		// The id is read up front because visibility is stored and read per card id.
		int id = stored("Wang Wu").mId;
		View row = modify.findViewById(R.id.modify_activity_edit_relativeLayout_update_type);

		// Choice 0 must make the card friends-only and choice 1 visible to all. The loop ends on
		// choice 1, so the label must then show the "all" text.
		for (int choice = 0; choice < 2; choice++) {
			row.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0 == choice, MyCardDataControl.getInstance(modify).getIsOnlyFriendVisible(id));
		}
		assertEquals(string(R.string.modify_card_update_type_all),
				((TextView) modify.findViewById(R.id.modify_activity_edit_textView_update_type_type)).getText().toString());
	}

	@Test
	public void deleteRemovesACardButKeepsTheLastOne() {
		addUser(ME, "secret1");
		mServer.admin("action=card&mobile=" + ME + "&cardTypeId=1&name=Wang Wu&mobilephone=" + ME);
		mServer.admin("action=card&mobile=" + ME + "&cardTypeId=1&name=Zhao Qi&mobilephone=" + ME);
		MyCardsActivity myCards = myCards(login(ME, "secret1"));

		ModifyCardActivity modify = openOwnCard(myCards);
		modify.findViewById(R.id.modify_activity_button1_delete).performClick();
		// The delete asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete", () -> modify.isFinishing());
		// Handing back the result lets the list drop the deleted card before it is read.
		shadowOf(myCards).receiveResult(shadowOf(myCards).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(modify).getResultIntent());
		assertEquals(List.of("Wang Wu"), names(list(myCards)));
		assertEquals(List.of("Wang Wu"), storedNames());

		// After the delete, position 0 is the only card left.
		tapCard(list(myCards), 0);
		ModifyCardActivity last = follow(myCards, ModifyCardActivity.class);
		last.findViewById(R.id.modify_activity_button1_delete).performClick();
		assertEquals(string(R.string.delete_card_flop_notify), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Wang Wu"), storedNames());
	}

	@Test
	public void aTapOnThePreviewPicksTheCardsTemplate() {
		// Seeds template 43 so it is offered in the gallery and its id can be checked on the
		// stored card.
		mServer.admin("action=template&id=43");
		MyCardsActivity myCards = myCards(loginWithCards(true));
		ModifyCardActivity modify = openOwnCard(myCards);

		// A touch on the preview's card container opens the template gallery.
		touch(modify.findViewById(R.id.modify_card_relativeLayout_cardview_container).findViewById(R.id.card_module_linearLayout_card_container));
		GallerySelectorActivity gallery = follow(modify, GallerySelectorActivity.class);
		ListView templates = (ListView) ((LinearLayout) gallery.findViewById(R.id.message_activity_linearLayout_list_container)).getChildAt(0);
		// The right-hand image of the first template row picks it, and the gallery finishes at
		// once with its result.
		templates.getAdapter().getView(0, null, templates).findViewById(R.id.module_templates_ImageView_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gallery.isFinishing());
		// The gallery's result goes back to the modify screen, which keeps the template until the
		// save stores it.
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(gallery).getResultIntent());
		modify.findViewById(R.id.modify_card_activity_title_button_save).performClick();
		waitFor("the update", () -> modify.isFinishing());

		assertEquals(43, stored("Wang Wu").mTemplateId);
	}

	@Test
	public void exchangeSetsTheDefaultCardAndSwitchesItThroughMyCards() {
		MainWindowActivity main = loginWithCards(true);
		// Right after login the default reply card is the company card.
		assertEquals("Zhang San", MyCardDataControl.getInstance(main).getDefaultReplyCard().mName);
		ExchangeActivity exchange = (ExchangeActivity) main.getCurrentActivity();

		exchange.findViewById(R.id.exchange_activity_title_button).performClick();
		// The main window is paused before the selection and resumed after the result, as when
		// another screen covers it, so the exchange screen sees the new card on resume.
		new Instrumentation().callActivityOnPause(main);
		MyCardsActivity select = follow(exchange, MyCardsActivity.class);
		// In select mode a tap on a card finishes the list at once with that card as its result,
		// instead of opening it.
		tapCard(list(select), 1);
		assertTrue(select.isFinishing());
		shadowOf(exchange).receiveResult(shadowOf(exchange).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(select).getResultIntent());
		new Instrumentation().callActivityOnResume(main);
		CheckBox isDefault = (CheckBox) exchange.findViewById(R.id.exchange_activity_defaultCard_checkBox_set_default);
		// The chosen card is not yet the default, so the box starts unchecked; checking it makes
		// that card the default reply card.
		assertFalse(isDefault.isChecked());

		isDefault.performClick();
		assertEquals("Wang Wu", MyCardDataControl.getInstance(main).getDefaultReplyCard().mName);
	}
}
