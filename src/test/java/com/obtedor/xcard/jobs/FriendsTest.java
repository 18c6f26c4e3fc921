/*
 * Exercises the friends screens reached from the More tab. A's card book is filled with cards sent
 * from two other phones. A direct REST call makes one or both of them friends, and the list is
 * then opened through the UI. Add and edit are separate activities. Each test hands the finished
 * activity's result code back to the list through receiveResult, and the list then shows the
 * updated friends.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.AddFriendsActivity;
import com.obtedor.xcard.activity.EditFriendsActivity;
import com.obtedor.xcard.activity.FriendsListActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.PreviewAcitivty;
import com.obtedor.xcard.database.model.CardModel;


import org.junit.Test;

/** My friends: More's "my friends" row, the friends list, add and edit, against the server stand-in. */
public class FriendsTest extends XCardTestCase {
	/**
	 * Card ids returned by sendCard; used in the REST calls and compared with the previewed card's
	 * id.
	 */
	private String mLi = null;
	private String mWang = null;

	/** A with the cards of B (Li Si) and C (Wang Wu) in its card book, sent from their phones. */
	private void cardsSentToA() throws Exception {
		addUser("13800000001", "secret1");
		mLi = sendCard("13900000002", "Li Si", "", "13800000001");
		mWang = sendCard("13900000003", "Wang Wu", "", "13800000001");
	}

	/** Logs in as A and opens my friends from the More tab. */
	private FriendsListActivity openFriends() {
		MainWindowActivity main = login("13800000001", "secret1");
		// Tab index 4 is More, whose activity is then looked up by its label.
		main.getTabHost().setCurrentTab(4);
		Activity more = main.getLocalActivityManager().getActivity(string(R.string.more));
		touch(more.findViewById(R.id.more_activity_part5_relativeLayout_my_friends));
		return follow(more, FriendsListActivity.class);
	}

	/** The list row that shows name, once shown. */
	private static View row(Activity a, String name) {
		View text = viewWithText(a.getWindow().getDecorView(), name);
		// The name's text view sits three levels inside its row, so the row is its
		// great-grandparent; changing the list item layout breaks this.
		return null == text ? null : (View) text.getParent().getParent().getParent();
	}

	private static View waitForRow(Activity a, String name) {
		waitFor(name + " listed", () -> null != row(a, name));
		return row(a, name);
	}

	@Test
	public void friendsAreSyncedListedAndPreviewed() throws Exception {
		cardsSentToA();
		// Only the first card becomes a friend, so the other must stay out of the list.
		rest("13800000001", "secret1", "relationGroupService.addRelationGroupByCard&cardBookVo.cardIds=" + mLi);

		FriendsListActivity list = openFriends();
		waitForRow(list, "Li Si").findViewById(R.id.friends_list_item_module_relativeLayout_content_container).performClick();
		assertNull(row(list, "Wang Wu"));

		// Tapping the row starts the preview with the card as a serializable extra, whose mId must
		// equal the sent card's id.
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(PreviewAcitivty.class.getName(), preview.getComponent().getClassName());
		assertEquals(Integer.parseInt(mLi), ((CardModel) preview.getSerializableExtra("card")).mId);
	}

	@Test
	public void addedFriendIsStoredAndListed() throws Exception {
		cardsSentToA();

		FriendsListActivity list = openFriends();
		// The add entry appears only once the list has loaded; tapping it opens the add screen.
		waitFor("the list", () -> null != list.findViewById(R.id.friends_list_item_module_relativeLayout_content_item_1));
		list.findViewById(R.id.friends_list_item_module_relativeLayout_content_item_1).performClick();
		AddFriendsActivity add = follow(list, AddFriendsActivity.class);
		((CheckBox) waitForRow(add, "Wang Wu").findViewById(R.id.friends_list_item_module_checkBox)).setChecked(true);
		add.findViewById(R.id.add_friends_activity_bottom_add_button).performClick();
		waitFor("the add", add::isFinishing);

		// The add screen has finished, and its result code goes back to the list as on return. The
		// list must then show only the friend just added, since the other card was never made a
		// friend.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		waitForRow(list, "Wang Wu");
		assertNull(row(list, "Li Si"));
	}

	@Test
	public void tickedFriendIsRemovedAndTheRestKept() throws Exception {
		cardsSentToA();
		// Both cards become friends, so deleting one must leave the other listed.
		rest("13800000001", "secret1", "relationGroupService.addRelationGroupByCard&cardBookVo.cardIds=" + mLi + "," + mWang);

		FriendsListActivity list = openFriends();
		waitForRow(list, "Wang Wu");
		list.findViewById(R.id.my_friends_activity_title_edit_button).performClick();
		EditFriendsActivity edit = follow(list, EditFriendsActivity.class);
		((CheckBox) waitForRow(edit, "Wang Wu").findViewById(R.id.friends_list_item_module_checkBox)).setChecked(true);
		edit.findViewById(R.id.edit_friends_activity_bottom_delete_button).performClick();
		waitFor("the removal", edit::isFinishing);

		// As with adding, the list only refreshes once the edit screen's result reaches it.
		shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		waitForRow(list, "Li Si");
		assertNull(row(list, "Wang Wu"));
	}
}
