/*
 * Part of the app's host stand-in: on a device a receiver registered at run time gets the context
 * it was registered with (e.g. the registering Activity) in onReceive; Robolectric hands it the
 * sender's ContextImpl. This shadow passes on the registering context as the device does.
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
	private BroadcastReceiver mReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver == mReceiver && "android.app.ContextImpl".equals(w.context.getClass().getName())) {
				context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
			}
		}
		super.onReceive(context, intent, abort);
	}
}
