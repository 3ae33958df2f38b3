package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppHost {
	@Test
	public void debugSettingsOpensWithItsTitleAndPreferences() {
		DebugSettings screen = Robolectric.buildActivity(DebugSettings.class).setup().get();
		assertEquals("Debug Settings", ((TextView) screen.findViewById(R.id.label)).getText().toString());
		assertNotNull(screen.findPreference("send"));
		assertNotNull(screen.findPreference("clear"));
		assertNotNull(screen.findPreference("image"));
	}
}
