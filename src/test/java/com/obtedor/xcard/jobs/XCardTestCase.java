/*
 * Sets up and tears down the app around each Robolectric test and gives tests helpers to drive it.
 * setUpHost resets the app's statics, registers MediaStoreStandIn, starts a new XCardServer and
 * puts its base URL in the system property xcard.server; tearDownHost undoes these steps in
 * reverse. Screens opened through start, follow or login are recorded in sStarted so that endApp
 * can destroy them before it stops leftover Timer threads and the app's two thread pools. The main
 * looper is paused, so posted work runs only inside waitFor, settle or an explicit idle. rest and
 * sendCard reach the server over HTTP without going through the app.
 */
package com.obtedor.xcard.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtedor.xcard.activity.LoginingActivity;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.middleware.threads.KhhThreadPool;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import stub.host.MediaStoreStandIn;
import stub.host.ReceiverContextShadow;
import stub.host.TabHostShadows;
import stub.server.XCardServer;

/**
 * Runs the app under Robolectric against the server stand-in: each test gets a fresh server, the
 * app's static state as it was at class load, and System.exit turned into an ExitException.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Tabs.class,
		TabHostShadows.Group.class, TabHostShadows.Manager.class, ReceiverContextShadow.class, stub.host.GeocoderShadow.class })
public abstract class XCardTestCase {
	/** The password of the users sendCard makes. */
	protected static final String SENDER_PWD = "secret9";

	// Non-final static fields of the app's classes mapped to the values they held when first read.
	// It is filled on the first restoreStatics call, kept for the rest of the run, and null before
	// that.
	private static Map<Field, Object> sStatics = null;
	// Every controller that start built, oldest first. endApp destroys them newest first and
	// empties the list, so no screen outlives the test that opened it.
	private static final List<ActivityController<? extends Activity>> sStarted =
			new ArrayList<ActivityController<? extends Activity>>();

	// A new server for each test, made in setUpHost and stopped in tearDownHost.
	protected XCardServer mServer = null;
	// The manager that was installed before this test's own, put back in tearDownHost.
	private SecurityManager mOldSecurity = null;

	/** What System.exit throws while a test runs. */
	public static class ExitException extends SecurityException {
	}

	@Before
	public void setUpHost() throws Exception {
		// Done first, so the singletons left by the previous test are reset before anything
		// touches them.
		restoreStatics();
		MediaStoreStandIn.register();
		mServer = new XCardServer();
		mServer.start(0);
		// Set before any screen starts, so everything started later in the test sees this test's
		// server.
		System.setProperty("xcard.server", mServer.getBaseUrl());
		mOldSecurity = System.getSecurityManager();
		// checkPermission is emptied so that installing a manager denies nothing else. Only
		// checkExit throws, so System.exit unwinds the calling thread as ExitException instead of
		// ending the JVM that runs the tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitException();
			}
		});
	}

	@After
	public void tearDownHost() throws Exception {
		// finally restores the security manager and stops the server even when endApp fails, for
		// example when settle times out with an AssertionError.
		try {
			// true lets the pools finish their queued work before they are shut down.
			endApp(true);
		} finally {
			System.setSecurityManager(mOldSecurity);
			mServer.stop();
		}
	}

	/**
	 * Ends the app's process as a log-off's System.exit does on a device, keeping what it stored:
	 * the next screen started starts it anew.
	 */
	protected static void restartApp() throws Exception {
		// false shuts the pools down without waiting. The server and its data are untouched, and
		// clearing the broadcasts makes broadcastSent see only what was sent after the restart.
		endApp(false);
		restoreStatics();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	/**
	 * Closes the screens the test opened (which stops their timers), ends the timers left and the
	 * app's pools, after their work when finish is set.
	 */
	private static void endApp(boolean finish) throws Exception {
		for (int i = sStarted.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = sStarted.get(i);
			// Screens the test already destroyed are skipped. A screen whose teardown throws is
			// passed over, so the others are still ended and the list is still cleared.
			if (!c.get().isDestroyed()) {
				try {
					c.pause().stop().destroy();
				} catch (RuntimeException e) {
				}
			}
		}
		sStarted.clear();
		// Timers are stopped before settle, so no timer task can keep adding work while settle
		// waits for the pools to empty.
		stopTimers();
		if (finish) {
			settle();
		}
		for (ThreadPoolExecutor e : pools()) {
			// shutdownNow interrupts running tasks and drops queued ones, so with finish false any
			// unfinished work is lost.
			e.shutdownNow();
		}
	}

	/** Waits until the app's thread pools have done the work given them. */
	protected static void settle() throws Exception {
		for (ThreadPoolExecutor e : pools()) {
			// A pool is done when no thread is active and its queue is empty. Each pool gets its
			// own 60-second limit from waitFor.
			waitFor("the app's threads", () -> 0 == e.getActiveCount() && e.getQueue().isEmpty());
		}
	}

	private static List<ThreadPoolExecutor> pools() throws Exception {
		List<ThreadPoolExecutor> pools = new ArrayList<ThreadPoolExecutor>();
		// Each pool singleton is read from its private static mInstance. A pool not yet created is
		// null and is left out, so the list can be empty.
		for (String pool : new String[] { "KhhThreadPool", "KhhNetThreadPool" }) {
			Field instance = Class.forName("com.ralbera.middleware.threads." + pool).getDeclaredField("mInstance");
			instance.setAccessible(true);
			Object p = instance.get(null);
			if (null != p) {
				// The field is looked up on KhhThreadPool for both pools, so the KhhNetThreadPool
				// instance must be a KhhThreadPool, or get throws IllegalArgumentException.
				Field executor = KhhThreadPool.class.getDeclaredField("mExecutor");
				executor.setAccessible(true);
				pools.add((ThreadPoolExecutor) executor.get(p));
			}
		}
		return pools;
	}

	/**
	 * Ends every java.util.Timer still running, as the app's process would end on a device: a
	 * view's poll timer left behind would otherwise build the next test's singletons on this
	 * test's context.
	 */
	private static void stopTimers() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.TimerThread is package-private in the JDK, so it is matched by class name.
			// Threads named server-timer… are left running.
			if ("java.util.TimerThread".equals(t.getClass().getName()) && !t.getName().startsWith("server-timer")) {
				Field queue = t.getClass().getDeclaredField("queue");
				Field more = t.getClass().getDeclaredField("newTasksMayBeScheduled");
				queue.setAccessible(true);
				more.setAccessible(true);
				Object q = queue.get(t);
				// Under the queue's lock this does what Timer.cancel does: no new tasks, empty
				// queue, and notify wakes the thread, which then finds nothing to wait for and
				// leaves its loop.
				synchronized (q) {
					more.setBoolean(t, false);
					java.lang.reflect.Method clear = q.getClass().getDeclaredMethod("clear");
					clear.setAccessible(true);
					clear.invoke(q);
					q.notify();
				}
				// Waits for a task already running to end. After 60 seconds the test goes on
				// without failing.
				t.join(60000);
			}
		}
	}

	/** An account on the server stand-in, as the app's register would make it. */
	protected void addUser(String mobile, String pwd) {
		// mobile and pwd go into the query unencoded, so they must not contain & or =.
		mServer.admin("action=user&mobile=" + mobile + "&password=" + pwd);
	}

	/** The server stand-in's JSON answer to a method called as user mobile's app calls it. */
	protected String rest(String mobile, String pwd, String query) throws Exception {
		// query is appended as it is, so its own parameters follow as &key=value. The call is
		// authenticated with Basic auth over mobile:pwd.
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/rest?method=" + query).openConnection();
		c.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString((mobile + ":" + pwd).getBytes(StandardCharsets.UTF_8)));
		// getInputStream throws IOException when the server answers with an error status.
		InputStream in = c.getInputStream();
		// Only this method's answer is gzipped. Every answer is then Base64 text, decoded with the
		// MIME decoder, which tolerates line breaks, and read as UTF-8.
		if (query.startsWith("exchangeCardService.getReceiverCardBookSyn")) {
			in = new GZIPInputStream(in);
		}
		return new String(Base64.getMimeDecoder().decode(in.readAllBytes()), StandardCharsets.UTF_8);
	}

	/**
	 * A new user from with a card (name, and further card fields as "&amp;key=value"), which from's app
	 * sends to the user of the mobile number to; returns the card's id.
	 */
	protected String sendCard(String from, String name, String fields, String to) throws Exception {
		addUser(from, SENDER_PWD);
		// The card type is fixed at 1, and fields is appended unencoded, so it must begin with &.
		// The regex keeps only the id: {"result":0,"cardId":42} gives "42". If the answer has no
		// "cardId" or runs over several lines, it is left unchanged and sent as the cardId.
		String card = mServer.admin("action=card&cardTypeId=1&mobile=" + from + "&name="
				+ URLEncoder.encode(name, "UTF-8") + "&mobilephone=" + from + fields).replaceAll(".*\"cardId\":(\\d+).*", "$1");
		rest(from, SENDER_PWD, "sendCardService.sendCard&mobiles=" + to + "&cardId=" + card);
		return card;
	}

	/**
	 * Logs in as LoginActivity does (through LoginingActivity) and returns the main window once
	 * the sync after the login has ended (message 14) and been handled.
	 */
	protected MainWindowActivity login(String mobile, String pwd) {
		// Cleared first, so a sync end broadcast from an earlier login cannot end the wait below.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginingActivity.class);
		it.putExtra("user", mobile);
		it.putExtra("pwd", pwd);
		it.putExtra("type", "MOBILE");
		LoginingActivity logining = start(LoginingActivity.class, it);
		// peek leaves the intent in place for follow to take. The assertion in follow fails if
		// LoginingActivity started anything other than the main window.
		waitFor("login", () -> null != shadowOf(logining).peekNextStartedActivity());
		MainWindowActivity main = follow(logining, MainWindowActivity.class);
		waitFor("sync end", () -> broadcastSent(MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_SYNC_END));
		// waitFor idles before it checks, so the sync end broadcast was sent after the last idle.
		// One more idle lets the main window handle it before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Whether the app has sent the main window this message. */
	protected static boolean broadcastSent(int message) {
		// Looks through every broadcast since the last clear, matching both the main window's
		// action and the message number.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (MainWindowBroadCastReceiver.MAINWINDOW_BROADCAST_RECEIVER_FILTER.equals(i.getAction())
					&& message == MainWindowBroadCastReceiver.getMessage(i)) {
				return true;
			}
		}
		return false;
	}

	/** The shown view under root whose text is text. */
	protected static View viewWithText(View root, String text) {
		// Depth-first in child order, returning the first match. Hidden views never match, since
		// isShown needs every ancestor visible. Buttons match because they are TextViews, and a
		// null text throws NullPointerException.
		if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (null != v) {
					return v;
				}
			}
		}
		return null;
	}

	/** The edit fields under root, in layout order. */
	protected static List<EditText> editTexts(View root) {
		List<EditText> out = new ArrayList<EditText>();
		// Unlike viewWithText, this does not check visibility, so hidden fields are included.
		if (root instanceof EditText) {
			out.add((EditText) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(editTexts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	protected static String string(int resId) {
		// An unknown id throws Resources.NotFoundException.
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** Puts every static field of the app back to its value before the first test ran. */
	private static void restoreStatics() throws Exception {
		if (null == sStatics) {
			sStatics = new HashMap<Field, Object>();
			// The path is relative to the working directory, so tests must run from the project
			// root after the classes are compiled. Otherwise Files.walk throws
			// NoSuchFileException.
			Path root = Paths.get("target/classes");
			List<String> names = new ArrayList<String>();
			try (Stream<Path> files = Files.walk(root)) {
				files.filter(f -> f.toString().endsWith(".class")).forEach(
						f -> names.add(root.relativize(f).toString().replace(File.separatorChar, '.')
								.replaceAll("\\.class$", "")));
			}
			for (String name : names) {
				if (!name.startsWith("com.obtedor") && !name.startsWith("com.ralbera")) {
					continue;
				}
				// Loading with the test class's loader reaches the classes the app runs under
				// Robolectric. Initializing them here lets the snapshot hold the values their
				// static initializers set.
				Class<?> c = Class.forName(name, true, XCardTestCase.class.getClassLoader());
				for (Field f : c.getDeclaredFields()) {
					// Static final fields are skipped because Field.set cannot write them.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						sStatics.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : sStatics.entrySet()) {
			// Only references are put back. An object kept in a static field, such as a collection
			// changed during a test, is the same instance with the same contents.
			e.getKey().set(null, e.getValue());
		}
	}

	/** Runs the main looper until cond holds, while the app's threads and the server work. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// The loop idles, checks, then sleeps 20 ms. A condition already true after the first idle
		// returns at once, and after 60 seconds the wait fails with an AssertionError.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Recorded before setup, so endApp still tries to tear down a screen whose setup threw.
		sStarted.add(c);
		// setup runs the screen through create, start, resume and visible before it is returned.
		return c.setup().get();
	}

	/** The activity that from started last, built and shown; it must be of the class cls. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Unlike peek, this takes the intent off the list, so a second follow sees the screen
		// started before it. The same intent, extras included, starts the new screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	/** A finger down and up on the view, for the screens that act on onTouch. */
	protected static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events are at (1, 1) in the view's own coordinates and share down time t, with the
		// up event 10 ms later. Dispatching to v directly skips hit-testing in its parents.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
