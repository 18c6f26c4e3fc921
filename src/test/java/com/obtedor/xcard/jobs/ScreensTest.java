/*
 * Opens the first-run guide, then every activity in the list below with the extras its callers
 * pass, and checks that none of them looks up a view id it cannot find. The Lookups shadow wraps
 * Activity.findViewById, calls the real method through a reflector, and records the class and id
 * name of every null result in the static sMissing list. The tab and group subclasses install the
 * same wrapper for TabActivity and ActivityGroup. The last assertion compares that list with an
 * empty one, so a single miss fails the test and the failure lists every miss.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardNewActivity;
import com.obtedor.xcard.activity.*;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.util.imgcrop.copy.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The start, and every screen of the manifest opening with what its callers pass. */
@Config(shadows = { ScreensTest.Lookups.class, ScreensTest.TabLookups.class, ScreensTest.GroupLookups.class })
public class ScreensTest extends XCardTestCase {
	/** The ids an activity looked up and didn't find. */
	static final List<String> sMissing = new ArrayList<String>();

	@Implements(Activity.class)
	public static class Lookups extends ShadowActivity {
		@RealObject
		Activity mReal;

		@Implementation
		protected View findViewById(int id) {
			// Find's method is marked @Direct, so this calls the real findViewById rather than the
			// shadow again and does not recurse.
			View view = reflector(Find.class, mReal).findViewById(id);
			if (null == view) {
				// Recorded as "simple class name:resource entry name"; getResourceEntryName throws
				// Resources.NotFoundException for an id that is not a resource.
				sMissing.add(mReal.getClass().getSimpleName() + ":" + mReal.getResources().getResourceEntryName(id));
			}
			return view;
		}
	}

	/** In place of the host's tab shadows, which would hide Lookups from the tab activities. */
	@Implements(TabActivity.class)
	public static class TabLookups extends Lookups {
	}

	// Installs the same lookup recording for ActivityGroup.
	@Implements(ActivityGroup.class)
	public static class GroupLookups extends Lookups {
	}

	@ForType(Activity.class)
	interface Find {
		@Direct
		View findViewById(int id);
	}

	@Test
	public void firstRunShowsTheGuideWhoseButtonLeadsToLogin() {
		XCardGuideActivity guide = start(XCardGuideActivity.class, new Intent());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.activity_card_start_guide_viewpager);
		// The guide's pager holds five pages, and its button must open login and finish the guide.
		assertEquals(5, pages.getAdapter().getCount());
		guide.findViewById(R.id.module_guide_image_view_button).performClick();
		follow(guide, LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	private static Intent with(Class<?> cls, Object... extras) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras are read as key, value pairs, so an odd-length array throws
		// ArrayIndexOutOfBoundsException. String, Integer and Boolean values use their typed
		// putExtra, which keeps their types for the receiving screen; other Serializable values go
		// as Serializable, and anything else reaches the String cast and throws
		// ClassCastException.
		for (int i = 0; i < extras.length; i += 2) {
			Object value = extras[i + 1];
			if (value instanceof java.io.Serializable && !(value instanceof String) && !(value instanceof Integer)
					&& !(value instanceof Boolean)) {
				it.putExtra((String) extras[i], (java.io.Serializable) value);
			} else if (value instanceof Integer) {
				it.putExtra((String) extras[i], (Integer) value);
			} else if (value instanceof Boolean) {
				it.putExtra((String) extras[i], (Boolean) value);
			} else {
				it.putExtra((String) extras[i], (String) value);
			}
		}
		return it;
	}

	@Test
	public void everyScreenOpensAndFindsItsViews() throws Exception {
		addUser("13800000001", "secret1");
		mServer.admin("action=company&name=Acme");
		mServer.admin("action=card&mobile=13800000001&company=Acme&name=Zhang&address=Main Street 1&city=Shanghai");
		MainWindowActivity main = login("13800000001", "secret1");
		// Every main tab is selected, last to first, so each tab activity is created and does its
		// lookups; ending on tab 0 leaves the contacts activity current.
		for (int i = 4; i >= 0; i--) {
			main.getTabHost().setCurrentTab(i);
		}
		ContactsActivity contacts = (ContactsActivity) main.getCurrentActivity();
		for (int i = 2; i >= 0; i--) {
			contacts.getTabHost().setCurrentTab(i);
		}
		// The card seeded above, read back from storage after the sync, supplies the card extras.
		CardModel card = MyCardDataControl.getInstance(main).getMyCardList().get(0);
		MessageModel message = new MessageModel();
		message.mMsgContent = "Hello";
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real PNG file for CropImage's path; 170 by 108 is twice 85 by 54, the aspect the
			// crop screen is given.
			Bitmap.createBitmap(170, 108, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent[] screens = { with(XCardNewActivity.class), with(LoginActivity.class), with(RegisterActivity.class),
				with(ResetPassword.class), with(CardDetailActivity.class, "card", card, "is_from_mycard", true),
				with(ModifyCardActivity.class, "card", card), with(GallerySelectorActivity.class),
				with(PreviewAcitivty.class, "card", card), with(SendToMobileActivity.class, "card_info_for_key", card),
				with(LocalContactsSelectActivity.class), with(ReplyActivity.class, "reply_activity_intent_key", card),
				with(SignInActivity.class, "card_id_key_for_intent", card.mId), with(ChangePasswordActivity.class),
				with(WebViewActivity.class, "Url", "http://www.example.com/", "title", R.string.app_name),
				with(AboutActivity.class), with(FriendsListActivity.class), with(AddFriendsActivity.class),
				with(EditFriendsActivity.class), with(MessageContentActivity.class, "message_item_model", message),
				with(MessageEditListActivity.class), with(MyCardsActivity.class, "is_select_card", true),
				with(BMapMapActivity.class, "province", "Shanghai", "city", "Shanghai", "detail_addr", "Main Street 1",
						"name", "Zhang"),
				with(CropImage.class, "path", picture.getPath(), "aspectX", 85, "aspectY", 54) };
		for (Intent it : screens) {
			// The activity class is recovered from the intent's component so start gets the same
			// intent it was built for.
			Class<? extends Activity> cls = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
			assertNotNull(start(cls, it));
			waitFor(cls.getSimpleName(), () -> true);
		}
		// Compared with an empty list so that a failure prints every missing id.
		assertEquals(new ArrayList<String>(), sMissing);
	}
}
