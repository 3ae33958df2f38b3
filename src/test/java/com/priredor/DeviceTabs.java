/*
 * Groups the shadows that AppHost installs. Three of them are empty, so the framework's own
 * TabActivity, TabHost and TabSpec code runs. The fourth takes over LocalActivityManager: each tab
 * id maps to one activity built through Robolectric's lifecycle, and tests fetch it by that id.
 */
package com.priredor;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tab screens as the device runs them. Robolectric replaces TabActivity and TabHost with fakes
 * that never install the window or the tab widget, and it cannot launch an embedded activity, so
 * the real TabActivity and TabHost run here and each tab's activity is started as the
 * LocalActivityManager does: created, started and resumed, its window handed to the tab.
 */
public class DeviceTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityStarter {
		/**
		 * Keyed by tab id, with one map per LocalActivityManager, since each manager gets its own
		 * shadow instance.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Starting the same id again returns the existing activity's window, so returning to a
			// tab keeps its state.
			Activity activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// Runs the create, start, post-create and resume steps a device would before the
				// tab shows the window.
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				activities.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Returns null for an id that was never started, such as a tab not yet selected.
			return activities.get(id);
		}
	}
}
