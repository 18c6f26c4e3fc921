/*
 * Tests the Message tab against the test server. messages() logs in user A with two seeded
 * messages, one from user B with one image and one system message, opens tab 3 and refreshes until
 * both rows are shown. row() finds the tappable row for a text, badge() reads the tab's unread
 * count and stored() counts the messages kept locally. Deletions go through confirm(), which taps
 * OK on the latest dialog and idles the looper. Results from the content and edit screens are
 * handed back to the list by hand with receiveResult.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.MessageContentActivity;
import com.obtedor.xcard.activity.MessageEditListActivity;
import com.obtedor.xcard.activity.MessageListActivity;
import com.obtedor.xcard.data.MessageDataControl;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** Messages: the Message tab's list, a message's content, and the edit list, against the server stand-in. */
public class MessagesTest extends XCardTestCase {
	/**
	 * The logged-in main window; set by messages() and used by badge() and confirm(), so those
	 * must run after it.
	 */
	private MainWindowActivity mMain = null;

	/** A, with a message from B (type Notice, one image) and a system message (type Activity), on the Message tab, refreshed. */
	private MessageListActivity messages() throws Exception {
		addUser("13800000001", "secret1");
		addUser("13900000002", "secret2");
		// A 4x4 picture attached to B's message becomes the single image on its content screen.
		File png = File.createTempFile("message", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		mServer.admin("action=message&mobile=13800000001&from=13900000002&type=Notice&message=Hello&img=" + png);
		mServer.admin("action=sysMessage&type=Activity&message=Autumn+fair");
		mMain = login("13800000001", "secret1");
		// the syncs that follow the login end first, so they don't cross the test's own
		settle();
		mMain.getTabHost().setCurrentTab(3);
		MessageListActivity list = (MessageListActivity) mMain.getLocalActivityManager().getActivity(string(R.string.message));
		View refresh = list.findViewById(R.id.message_activity_title_button_refresh);
		// The refresh button has a listener only once the list screen is set up, so tapping it
		// earlier would do nothing.
		waitFor("the list screen", refresh::hasOnClickListeners);
		refresh.performClick();
		// Both rows must be shown before a test starts, so every test begins with two unread
		// messages listed.
		waitFor("the list", () -> null != row(list, "Notice") && null != row(list, "Activity"));
		return list;
	}

	/** The tappable row that shows text, once shown. */
	private static View row(Activity a, String text) {
		View v = viewWithText(a.getWindow().getDecorView(), text);
		// The view showing the text is climbed up to its first ancestor with a click listener, the
		// list row; when the text is not shown the result is null.
		while (null != v && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The Message tab's unread count, or null without a badge. */
	private String badge() {
		TextView count = (TextView) mMain.getTabWidget().getChildTabViewAt(3).findViewById(R.drawable.message);
		return null == count ? null : count.getText().toString();
	}

	/** OK on the dialog shown last. */
	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the OK handler posts, so deletions have happened when confirm()
		// returns.
		shadowOf(mMain.getMainLooper()).idle();
	}

	private static int stored() {
		return MessageDataControl.getInstance(RuntimeEnvironment.getApplication()).getMessageList().size();
	}

	@Test
	public void listShowsUserAndSystemMessagesAndRefreshes() throws Exception {
		MessageListActivity list = messages();
		// Both seeded messages are unread, so the badge reads 2.
		assertEquals("2", badge());

		// A third message is added on the server only; the refresh must fetch it, and the badge
		// rises to 3.
		mServer.admin("action=message&mobile=13800000001&type=Invitation&message=Dinner");
		list.findViewById(R.id.message_activity_title_button_refresh).performClick();
		waitFor("the new message", () -> null != row(list, "Invitation"));
		assertEquals("3", badge());
	}

	@Test
	public void tapMarksReadAndShowsTheContent() throws Exception {
		MessageListActivity list = messages();
		row(list, "Notice").performClick();
		// Opening the Notice marks it read, so the badge falls from 2 to 1.
		waitFor("the badge", () -> "1".equals(badge()));

		MessageContentActivity content = follow(list, MessageContentActivity.class);
		waitFor("the content", () -> null != viewWithText(content.getWindow().getDecorView(), "Hello"));
		String time = ((TextView) content.findViewById(R.id.message_content_textView_message_sendtime)).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The container holds one child per attached image, here the single 4x4 picture.
		assertEquals(1, ((ViewGroup) content.findViewById(R.id.message_content_linearLayout_container)).getChildCount());

		row(list, "Activity").performClick();
		// Opening the system message too leaves nothing unread, and the badge disappears.
		waitFor("no badge", () -> null == badge());
	}

	@Test
	public void contentDeleteRemovesTheMessage() throws Exception {
		MessageListActivity list = messages();
		row(list, "Notice").performClick();
		MessageContentActivity content = follow(list, MessageContentActivity.class);
		waitFor("the content", () -> null != viewWithText(content.getWindow().getDecorView(), "Hello"));
		content.findViewById(R.id.message_content_activity_title_button_delete).performClick();
		confirm();
		assertTrue(content.isFinishing());

		// The content screen's result goes back to the list, which then drops the deleted row.
		shadowOf(list).receiveResult(content.getIntent(), shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		waitFor("the row to go", () -> null == row(list, "Notice"));
		assertNotNull(row(list, "Activity"));
		// Only the system message is left in local storage.
		assertEquals(1, stored());
	}

	@Test
	public void editListDeletesAllAndTheRefreshBringsNoneBack() throws Exception {
		MessageListActivity list = messages();
		MessageEditListActivity edit = edit(list);
		edit.findViewById(R.id.message_edit_activity_title_button_delete_all).performClick();
		confirm();
		waitFor("the rows to go", () -> null == row(edit, "Notice") && null == row(edit, "Activity"));
		assertEquals(0, stored());

		edit.findViewById(R.id.message_edit_activity_button_cancle).performClick();
		// The edit screen is cancelled with no result data; the list reloads but must not bring
		// the deleted messages back.
		shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		shadowOf(mMain.getMainLooper()).idle();
		assertEquals(0, stored());
		assertNull(badge());
	}

	@Test
	public void deletingOnlySystemMessagesSucceeds() throws Exception {
		MessageEditListActivity edit = edit(messages());
		row(edit, "Activity").performClick();
		edit.findViewById(R.id.message_edit_activity_button_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		// The latest dialog is still the confirm dialog, so no error dialog followed the delete.
		assertEquals("no error shown", ask, ShadowAlertDialog.getLatestAlertDialog());
		waitFor("the row to go", () -> null == row(edit, "Activity"));
		assertNotNull(row(edit, "Notice"));
		assertEquals(1, stored());
	}

	@Test
	public void aCancelledDeleteAllLeavesTheSelectionAsItWas() throws Exception {
		MessageEditListActivity edit = edit(messages());
		edit.findViewById(R.id.message_edit_activity_title_button_delete_all).performClick();
		// Cancelling delete-all must not leave every row selected; the single delete after it then
		// removes only the tapped row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(mMain.getMainLooper()).idle();
		row(edit, "Activity").performClick();
		edit.findViewById(R.id.message_edit_activity_button_delete).performClick();
		confirm();
		waitFor("the tapped row to go", () -> null == row(edit, "Activity"));
		assertNotNull(row(edit, "Notice"));
		assertEquals(1, stored());
	}

	private MessageEditListActivity edit(MessageListActivity list) {
		list.findViewById(R.id.message_activity_title_button_edit).performClick();
		MessageEditListActivity edit = follow(list, MessageEditListActivity.class);
		// The edit list shows the same two rows as the message list.
		waitFor("the edit list", () -> null != row(edit, "Notice") && null != row(edit, "Activity"));
		return edit;
	}
}
