/*
 * Part of the app's host stand-in: a device hands a registered receiver the context it was
 * registered with (an activity that registers gets itself), while Robolectric hands it the
 * sender's context. The app's receivers act only when they get their own activity, so this shadow
 * of ContextImpl registers a stand-in that passes each broadcast on with the registering context's
 * outer context. Activities have their own ContextImpl, whose outer context is the activity, only
 * while the system property robolectric.createActivityContexts is "true" (see useActivityContexts).
 */
package stub.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ReceiverShadows extends ShadowContextImpl {
	private static final String ACTIVITY_CONTEXTS = "robolectric.createActivityContexts";

	@RealObject
	private Context mReal;
	private final Map<BroadcastReceiver, BroadcastReceiver> mStandIns = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	/** Gives each activity built from now on its own context (on: true), or the application's (false). */
	public static void useActivityContexts(boolean on) {
		if (on) {
			System.setProperty(ACTIVITY_CONTEXTS, "true");
		} else {
			System.clearProperty(ACTIVITY_CONTEXTS);
		}
	}

	@Implementation
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
		BroadcastReceiver standIn = receiver;
		if (null != receiver) {
			final Context outer = ReflectionHelpers.callInstanceMethod(mReal, "getOuterContext");
			standIn = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					receiver.onReceive(outer, intent);
				}
			};
			mStandIns.put(receiver, standIn);
		}
		return super.registerReceiver(standIn, filter);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver standIn = mStandIns.remove(receiver);
		super.unregisterReceiver(null == standIn ? receiver : standIn);
	}
}
