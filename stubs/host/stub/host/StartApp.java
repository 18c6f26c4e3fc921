/*
 * Part of the app's host stand-in: starts the app as a device's launcher would, under Robolectric
 * (the Android host), follows the screens the launcher forwards to, prints the visible text of the
 * screen it reaches and saves a screenshot of it as target/screen.png. Run it with the README's
 * start command; -Dxcard.server points the app at the server stand-in.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtedor.xcard.activity.XCardGuideActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Tabs.class,
		TabHostShadows.Group.class, TabHostShadows.Manager.class, ReceiverContextShadow.class, GeocoderShadow.class })
public class StartApp {
	@Test
	public void start() throws Exception {
		ContactsProviderStandIn.register();
		MediaStoreStandIn.register();
		Activity screen = Robolectric.buildActivity(XCardGuideActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (screen.isFinishing() && null != next) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Server: " + System.getProperty("xcard.server", "the built-in address"));
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printText(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void printText(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printText(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
