/*
 * Part of the app's host stand-in: on a device a receiver registered at run time gets, in onReceive,
 * the context it was registered with (for an activity, the activity itself). Robolectric hands it
 * the sender's context instead, so the app's receivers, which act only when that context is their
 * activity, would ignore every broadcast. This shadow passes the registering context on; it needs
 * each activity to have a context of its own (system property robolectric.createActivityContexts).
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

@Implements(BroadcastReceiver.class)
public class ReceiverContextShadow extends ShadowBroadcastReceiver {
	@RealObject
	private BroadcastReceiver mReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == mReceiver) {
				context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
				break;
			}
		}
		super.onReceive(context, intent, abort);
	}
}
