/*
 * Tests the app's location features under Robolectric. place() sets the single address the
 * shadowed Geocoder returns from then on. fix() waits until the app has registered a GPS request
 * and then simulates a fix. Each test then reads the result from one of four places:
 * UserPreferences, the sign-in screen's rows, the sign-ins the test server recorded, or the map
 * view's projection and drawn text. setUpLocation runs before every test, so the location
 * permissions and the user ME always exist before any login.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.BMapMapActivity;
import com.obtedor.xcard.activity.CardDetailActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.MoreActivity;
import com.obtedor.xcard.activity.SignInActivity;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.UserPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.GeocoderShadow;
import stub.server.XCardServer;

/** Background location, the company sign-in and the map of a card's address. */
public class LocationTest extends XCardTestCase {
	/**
	 * Credentials of the user added before every test; the tests log in with them, and the server
	 * links any company card it is given to ME.
	 */
	private static final String ME = "13800000001";
	private static final String PWD = "secret1";

	/**
	 * Set anew before each test and read only after the app has had time to store a location,
	 * which every read is gated on by waitFor.
	 */
	private UserPreferences mPrefs = null;

	@Before
	public void setUpLocation() {
		mPrefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
		// Both location permissions are granted so the app's location code is not refused; fix()
		// only goes on once a GPS request has been registered, so without them it would wait in
		// vain.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		addUser(ME, PWD);
	}

	/** The one place every Geocoder finds from now on. */
	private static void place(String province, String city, String district, String street, double lat, double lon) {
		// Only the admin area, locality, sub-locality, thoroughfare and coordinates are set, and
		// the tests expect the stored address to be the district followed by the street, for
		// example 南山区 then 科技园路.
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		a.setThoroughfare(street);
		a.setLatitude(lat);
		a.setLongitude(lon);
		// The list replaces the one set before, so a later place() call, as in the restart test,
		// changes what every lookup after it finds.
		GeocoderShadow.setFound(Arrays.asList(a));
	}

	/** A GPS fix, once the app listens for one. */
	private void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A simulated location reaches only listeners already registered, so the fix is sent after
		// the request appears, never before.
		waitFor("a location request", () -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf(lm).simulateLocation(l);
	}

	/** The sign-in screen as More's sign-in row opens it. */
	private static SignInActivity openSignIn(MainWindowActivity main) {
		// Tab 4 is More, the fifth tab; the main looper is idled so the tab's activity exists
		// before it is looked up by its label.
		main.getTabHost().setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		MoreActivity more = (MoreActivity) main.getLocalActivityManager().getActivity(string(R.string.more));
		touch(more.findViewById(R.id.more_activity_part0_relativeLayout_sign_in));
		// More starts nothing when sign-in is not open to the user, and null is returned then;
		// withoutACompanyCardSignInOnlyExplains depends on this.
		return null == shadowOf(more).peekNextStartedActivity() ? null : follow(more, SignInActivity.class);
	}

	/** The text of the sign-in screen's time (0) or address (2) row. */
	private static String shown(SignInActivity signIn, int row) {
		// Each row holds a text_text_base_edittext view; row 0 is the time and row 2 the address,
		// with row 1 unused here.
		ViewGroup rows = (ViewGroup) signIn.findViewById(R.id.sign_in_activity_edit_linearLayout);
		return ((TextView) rows.getChildAt(row).findViewById(R.id.text_text_base_edittext)).getText().toString();
	}

	/** The sign-ins the server stand-in has recorded. */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> signIns() throws Exception {
		// Both fields are private and reached by reflection, so renaming either breaks this at run
		// time rather than at compile time.
		Field service = XCardServer.class.getDeclaredField("mService");
		service.setAccessible(true);
		Field list = service.getType().getDeclaredField("mSignIns");
		list.setAccessible(true);
		return (List<Map<String, String>>) list.get(service.get(mServer));
	}

	/** The map that the map icon of a received card's detail opens. */
	private static BMapMapActivity openMap(String province, String city, String detail) {
		// Only the name, company and address parts are filled; is_private false opens the detail
		// as a received card, whose map icon the test taps.
		CardModel card = new CardModel();
		card.mName = "Li Si";
		card.mCompany = "Acme";
		card.mProvince = province;
		card.mCity = city;
		card.mDetailAddress = detail;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class);
		it.putExtra("is_private", false);
		it.putExtra("card", card);
		CardDetailActivity cardDetail = start(CardDetailActivity.class, it);
		touch(cardDetail.findViewById(R.id.card_detail_linearLayout_map_show));
		BMapMapActivity map = follow(cardDetail, BMapMapActivity.class);
		// Idling lets the map activity finish geocoding and centring before the caller reads the
		// map view.
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	@Test
	public void aFixBecomesTheStoredAddressAlsoAfterARestart() {
		place("广东省", "深圳市", "南山区", "科技园路", 22.54, 113.95);
		MainWindowActivity main = login(ME, PWD);
		fix(22.54, 113.95);
		waitFor("the address", () -> null != mPrefs.getLocationAddress());
		assertEquals(22.54, mPrefs.getLatitude(), 1e-6);
		assertEquals(113.95, mPrefs.getLongitude(), 1e-6);
		assertTrue(mPrefs.getIsLocationFromGPS());
		// The four stored parts join to country, province, city, then district plus street: 中国 +
		// 广东省 + 深圳市 + 南山区科技园路.
		assertEquals("中国广东省深圳市南山区科技园路", mPrefs.getLocationAddressCountry() + mPrefs.getLocationAddressProvince()
				+ mPrefs.getLocationAddressCity() + mPrefs.getLocationAddress());

		// Destroying the main window and logging in again acts as a restart; the new place and fix
		// must replace the stored address rather than keep the first.
		new Instrumentation().callActivityOnDestroy(main);
		place("北京市", "北京市", "海淀区", "中关村大街", 39.98, 116.31);
		login(ME, PWD);
		fix(39.98, 116.31);
		// The wait compares against the exact new value, because the old address is still non-null
		// and a null check would pass at once.
		waitFor("the new address", () -> "海淀区中关村大街".equals(mPrefs.getLocationAddress()));
		assertEquals(39.98, mPrefs.getLatitude(), 1e-6);
	}

	@Test
	public void aSignInReachesTheServerWithTheRefreshedAddress() throws Exception {
		mServer.admin("action=company&name=Acme");
		// The regex keeps only the digits after "cardId": in the admin reply, so a reply holding
		// "cardId":7 gives 7.
		String cardId = mServer.admin("action=card&mobile=" + ME + "&company=Acme&name=Zhang San").replaceAll(".*\"cardId\":(\\d+).*", "$1");
		place("广东省", "深圳市", "南山区", "科技园路", 22.54, 113.95);
		SignInActivity signIn = openSignIn(login(ME, PWD));
		// Before any refresh the address row shows the unknown text, and the time row matches a
		// year, month, day and hour:minute.
		assertEquals(string(R.string.unknow), shown(signIn, 2));
		assertTrue(shown(signIn, 0).matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d\\d:\\d\\d"));
		signIn.findViewById(R.id.sign_in_activity_title_sign_in_button).performClick();
		// Signing in with no address yet opens no dialog at all; the latest dialog stays null.
		assertNull(ShadowDialog.getLatestDialog());

		// The refresh button makes the app ask for a location, which is the request fix() waits
		// for.
		signIn.findViewById(R.id.refresh_location_button).performClick();
		fix(22.54, 113.95);
		waitFor("the address on the screen", () -> "中国广东省深圳市南山区科技园路".equals(shown(signIn, 2)));
		signIn.findViewById(R.id.sign_in_activity_title_sign_in_button).performClick();
		waitFor("the sign-in", () -> string(R.string.sign_in_success).equals(ShadowToast.getTextOfLatestToast()));
		// The first recorded sign-in holds the district and street joined as the address, and the
		// coordinates as strings such as "22.54".
		Map<String, String> visit = signIns().get(0);
		assertEquals(Arrays.asList(cardId, "中国", "广东省", "深圳市", "南山区科技园路", "22.54", "113.95"),
				Arrays.asList(visit.get("cardId"), visit.get("country"), visit.get("province"), visit.get("city"),
						visit.get("address"), visit.get("latitude"), visit.get("longitude")));
	}

	@Test
	public void withoutACompanyCardSignInOnlyExplains() {
		// Without a company card no SignInActivity is started; the only answer is a toast
		// explaining sign-in.
		assertNull(openSignIn(login(ME, PWD)));
		assertEquals(string(R.string.about_sign_in), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapCentresOnTheGeocodedPointWithTheCompanyInItsCallout() {
		place("上海市", "上海市", "浦东新区", "世纪大道", 31.23, 121.5);
		MapView view = (MapView) openMap("上海市", "上海市", "浦东新区世纪大道100号").findViewById(R.id.jhh_mapView);
		// The coordinates are scaled by 1E6 to the integer micro-degrees GeoPoint takes, with the
		// cast truncating.
		Point spot = view.getProjection().toPixels(new GeoPoint((int) (31.23 * 1E6), (int) (121.5 * 1E6)), null);
		// A centred map projects its centre point to half the view's width and height.
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), spot);
		List<String> texts = new ArrayList<String>();
		// The canvas records every string drawn instead of drawing it, so the list ends up holding
		// only what the overlays write.
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		// The callout draws the card's company name and nothing else draws text.
		assertEquals(Arrays.asList("Acme"), texts);
	}

	@Test
	public void aPlaceNobodyFindsLeavesTheMapWithoutACallout() {
		// An empty result means no lookup finds any place; the card also has no province or city.
		GeocoderShadow.setFound(new ArrayList<Address>());
		MapView view = (MapView) openMap(null, null, "深圳市南山区无名路1号").findViewById(R.id.jhh_mapView);
		// With nothing found the map gets no overlay, so no marker and no callout.
		assertEquals(0, view.getOverlays().size());
	}
}
