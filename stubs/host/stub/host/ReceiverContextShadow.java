/*
 * Part of the app's host stand-in: on a device a receiver registered at run time gets, in onReceive,
 * the context that registered it (the activity); Robolectric hands it the sender's context. With
 * activity contexts on (ENABLE, as a device has one context per activity), this shadow passes each
 * receiver the outer context of the context it was registered on.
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
	/** The system property that gives each activity its own context, set before any is built. */
	public static final String ENABLE = "robolectric.createActivityContexts";

	@RealObject
	private BroadcastReceiver mReceiver;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == mReceiver) {
				context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
			}
		}
		super.onReceive(context, intent, abort);
	}
}
