/*
 * Part of the app's host stand-in: on a device, a receiver registered through an activity gets that
 * activity (the ContextImpl's outer context) as onReceive's context; Robolectric hands it the
 * sender's ContextImpl, so the app's receivers, which act only for their activity's class, drop
 * every broadcast. This shadow hands each receiver the context it was registered through. Activities
 * have their own ContextImpl, as on a device, only with -Drobolectric.createActivityContexts=true.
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

@Implements(className = "android.app.ContextImpl")
public class ReceiverContextShadow extends ShadowContextImpl {
	@RealObject
	private Context mReal = null;
	private final Map<BroadcastReceiver, BroadcastReceiver> mForwarders = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	@Implementation
	protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
		if (null == receiver) {
			return super.registerReceiver(null, filter);
		}
		final Context outer = ReflectionHelpers.callInstanceMethod(mReal, "getOuterContext");
		BroadcastReceiver forwarder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(outer, intent);
			}
		};
		mForwarders.put(receiver, forwarder);
		return super.registerReceiver(forwarder, filter);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver forwarder = mForwarders.remove(receiver);
		super.unregisterReceiver(null == forwarder ? receiver : forwarder);
	}
}
