/*
 * Checks the data layer without any screen: replies are written as JSON strings and fed straight
 * to the parsers, and the parsed cards then go through the database managers, which the tests read
 * back. Every test runs after the @Before method has stored a login account. The helpers nest:
 * entry builds one card-book element, received wraps elements in a state-0 reply and parses it,
 * and the sync test passes that list to the card manager. Time stamps and friends are checked
 * against their own managers.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obtedor.xcard.database.manager.ContactCardDBManager;
import com.obtedor.xcard.database.manager.FriendDBManager;
import com.obtedor.xcard.database.manager.TimeStampDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.parser.ParseContactCard;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.util.UserPreferences;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A server reply read by the parsers, and the local database the syncs keep. */
public class DataLayerTest extends XCardTestCase {
	/**
	 * Application context, set before each test and handed to every manager and preference lookup.
	 */
	private Context mContext = null;

	/**
	 * Stores a last-login account so that code reading the current user finds one; no login
	 * request is made.
	 */
	@Before
	public void asUserSeven() {
		mContext = RuntimeEnvironment.getApplication();
		UserPreferences.getInstance(mContext).setLastLoginAccount("UID7XCD", "13800000007", "pwd");
	}

	/**
	 * The given text becomes the value of jsonData, so it must itself be valid JSON or the
	 * constructor throws.
	 */
	private static JSONObject reply(String jsonData) throws Exception {
		return new JSONObject("{\"jsonData\":" + jsonData + "}");
	}

	/**
	 * extra is spliced in right after version, so it must start with a comma, e.g.
	 * ",\"telephone\":\"010-1234567\"", or be empty.
	 */
	private static String entry(int id, String name, String extra) {
		return "{\"col1\":\"n\",\"card\":{\"cardId\":" + id + ",\"name\":\"" + name + "\",\"version\":1" + extra + "}}";
	}

	/**
	 * Parses the entries as a state-0 card-book reply, with "5" as the company the own-company
	 * assertion below relies on.
	 */
	private List<CardModel> received(String... entries) throws Exception {
		return ParseContactCard.getInstance().getCardList(
				reply("{\"state\":0,\"cardBookList\":[" + String.join(",", entries) + "]}"), "5");
	}

	@Test
	public void receivedCardsReplyIsParsed() throws Exception {
		List<CardModel> cards = received(
				"{\"col1\":\"y\",\"card\":{\"cardId\":3,\"name\":\"Li\",\"mobilephone\":\"13900000001,13900000002\","
						+ "\"email\":[\"li@example.com\"],\"companyId\":5}}",
				"{\"isDelete\":\"y\",\"card\":{\"cardId\":4,\"version\":2,\"companyId\":6}}");
		// The first card splits its comma-joined mobilephone into two numbers, keeps the email
		// array, reads col1 "y" as needing a reply, and is not new because companyId 5 matches the
		// "5" passed in. The second, marked isDelete "y", gets version -1 although its JSON says
		// 2, and companyId 6 makes it new.
		CardModel li = cards.get(0);
		assertEquals(Arrays.asList("13900000001", "13900000002"), li.mMoblieList);
		assertEquals(Arrays.asList("li@example.com"), li.mEmailList);
		assertTrue(li.mIsNeedReply);
		assertFalse("a card of the user's own company is not new", li.mIsNewCard);
		assertEquals("a reply without a version is no delete", 0, li.mVersion);
		assertEquals(-1, cards.get(1).mVersion);
		assertTrue(cards.get(1).mIsNewCard);

		// An empty cardBookList yields null, not an empty list; parseState returns the reply's
		// state, or -1 when there is none.
		assertNull(received());
		assertEquals(0, ParseState.parseState(reply("{\"state\":0}")));
		assertEquals("a reply without a state is no success", -1, ParseState.parseState(reply("{}")));
	}

	@Test
	public void syncAddsUpdatesAndDeletesReceivedCards() throws Exception {
		ContactCardDBManager db = ContactCardDBManager.getContactCardInstance(mContext);
		// syncCards returns how many cards it inserted: two unknown ids give 2.
		assertEquals(2, db.syncCards(received(entry(1, "Wang", ""), entry(2, "An", ""))));
		List<CardModel> stored = db.getAllCards();
		// Stored order follows the name, not the cardId: id 2 comes before id 1.
		assertEquals("ordered by name spelling", "An", stored.get(0).mName);
		assertEquals("Wang", stored.get(1).mName);
		assertEquals(2, db.getLocalNewContactCount());

		// The same cardId 1 updates the stored row instead of inserting, so the count is 0, and
		// the telephone string becomes a one-element list.
		assertEquals(0, db.syncCards(received(entry(1, "Wang Wu", ",\"telephone\":\"010-1234567\""))));
		stored = db.getAllCards();
		assertEquals("Wang Wu", stored.get(1).mName);
		assertEquals(Arrays.asList("010-1234567"), stored.get(1).mTelephoneList);

		// A delete entry needs only the cardId; removing id 2 leaves one stored card.
		db.syncCards(received("{\"isDelete\":\"y\",\"card\":{\"cardId\":2}}"));
		assertEquals(1, db.getAllCards().size());
		assertEquals(1, db.getReceivedContactCardCount());
	}

	@Test
	public void syncMarkersAreInsertedThenUpdated() {
		TimeStampDBManager db = TimeStampDBManager.getInstance(mContext);
		// No row for the key yet gives null; the first update inserts, the second overwrites the
		// same key, and both report true.
		assertNull(db.getTimeStamps("card"));
		assertTrue(db.updateTimeStamp("card", "2026-12-01 10:00:00"));
		assertTrue(db.updateTimeStamp("card", "2026-12-15 10:00:00+08"));
		// The value comes back form-encoded: the space becomes "+", each colon "%3A" and the plus
		// sign "%2B".
		assertEquals("read back encoded for the next request", "2026-12-15+10%3A00%3A00%2B08",
				db.getTimeStamps("card"));
	}

	@Test
	public void clearingFriendsSucceedsWhenThereAreNone() {
		// delAll reports true even when user 7 has no stored friends.
		assertTrue(FriendDBManager.getFriendInstance(mContext).delAll(7));
	}
}
