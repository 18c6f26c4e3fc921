/*
 * Part of the app's host stand-in: Robolectric is the Android host, and its own shadows of TabHost,
 * TabActivity, ActivityGroup and LocalActivityManager record tabs without building them or starting
 * the activities inside them. These shadows let the framework's tab code run and start each tab's
 * activity through Robolectric as the device's LocalActivityManager would, embedded in its parent.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class TabHostShadows {
	public static final Class<?>[] ALL = { Host.class, Spec.class, Tabs.class, Group.class, Manager.class };

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/** Each tab's activity is built once, with the group as its parent, and resumed while current. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		private Activity mParent = null;
		private final Map<String, ActivityController<? extends Activity>> mChildren =
				new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String mCurrent = null;
		private boolean mResumed = false;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			mParent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = mChildren.get(id);
			if (null != mCurrent && !mCurrent.equals(id) && mResumed) {
				mChildren.get(mCurrent).pause();
			}
			mCurrent = id;
			if (null == child) {
				Class<? extends Activity> cls = null;
				try {
					cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				child = Robolectric.buildActivity(cls, intent);
				shadowOf(child.get()).setParent(mParent);
				mChildren.put(id, child);
				child.create().start().postCreate(null);
				if (mResumed) {
					child.resume();
				}
			} else if (mResumed) {
				child.resume();
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return null == mCurrent ? null : mChildren.get(mCurrent).get();
		}

		@Implementation
		protected String getCurrentId() {
			return mCurrent;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = mChildren.get(id);
			return null == child ? null : child.get();
		}

		@Implementation
		protected void dispatchCreate(android.os.Bundle state) {
		}

		@Implementation
		protected android.os.Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			mResumed = true;
			if (null != mCurrent) {
				mChildren.get(mCurrent).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (mResumed && null != mCurrent) {
				mChildren.get(mCurrent).pause();
			}
			mResumed = false;
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> child : mChildren.values()) {
				child.stop().destroy();
			}
			mChildren.clear();
			mCurrent = null;
		}
	}
}
