/*
 * Part of the app's host stand-in: on a device a receiver registered at run time gets, in
 * onReceive, the context that registered it (for an activity, the activity itself); Robolectric
 * hands it the sender's context. With robolectric.createActivityContexts (pom) each activity has
 * its own ContextImpl, and this shadow passes the registering ContextImpl's outer context on.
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
public class ReceiverShadow extends ShadowBroadcastReceiver {
	@RealObject
	private BroadcastReceiver mReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		Context owner = context;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() == mReceiver
					&& "android.app.ContextImpl".equals(w.getContext().getClass().getName())) {
				owner = ReflectionHelpers.getField(w.getContext(), "mOuterContext");
			}
		}
		super.onReceive(owner, intent, abort);
	}
}
