/*
 * Checks the tools around the app rather than its browsing. These are the bug-report mail from the
 * options menu and the three DebugSettings rows, which mail the logs, delete the debug log and
 * clear the image cache. Also checked are each variant's log paths, LoginService signing in both
 * when started and when bound, and the layouts of two static screens. logs() builds the expected
 * attachment paths from external storage, and streams() reads the real ones from the mail intent,
 * so the two lists compare exactly.
 */
package com.priredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The bug report, the debug settings, the sign-in service and the plain screens. */
public class AppToolsTest extends AppHost {
	/**
	 * Lists the path of every attachment URI, in order, for comparison with logs().
	 */
	private static List<String> streams(Intent mail) {
		List<String> paths = new ArrayList<String>();
		for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
			paths.add(uri.getPath());
		return paths;
	}

	private static List<String> logs(String cache, String errorLog) {
		// Both logs live on external storage: the debug log inside the variant's cache directory,
		// and the error log at its root.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		return List.of(root + "/" + cache + "/debug_log.txt", root + "/" + errorLog);
	}

	@Test
	public void bugReportMailsTheDetailsAndBothLogs() {
		FeaturedActivity screen = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		// The menu is created and selected by hand, so the item can be found by its title.
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findMenuItem("Send Bug Report"));

		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body must start with the app version, the OS release, and the maker and device
		// names, each on its own line; the assert message shows the whole text on failure.
		assertTrue(text, text.startsWith("App version: 1.0\nAndroid OS: " + Build.VERSION.RELEASE + "\nPhone type: "
				+ Build.MANUFACTURER + " - " + Build.DEVICE + "\n"));
		assertEquals(logs(".daytrotter-cache", "daytrotter_error_log.txt"), streams(mail));
	}

	@Test
	public void debugSettingsSendAndClearTheLogsAndClearTheImageCache() throws Exception {
		// Only the first path is used, the debug log, so the empty error-log name does not matter.
		File debugLog = new File(logs(".daytrotter-cache", "").get(0));
		debugLog.getParentFile().mkdirs();
		// createNewFile returns true only for a new file, which proves the log exists before it is
		// cleared.
		assertTrue(debugLog.createNewFile());
		DebugSettings settings = Robolectric.buildActivity(DebugSettings.class).setup().get();
		assertEquals("Debug Settings", ((TextView) settings.findViewById(R.id.label)).getText().toString());

		// Rows 0, 1 and 2 are send logs, clear the debug log, and clear the image cache.
		shadowOf(settings.getListView()).performItemClick(0);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(logs(".daytrotter-cache", "daytrotter_error_log.txt"), streams(mail));

		shadowOf(settings.getListView()).performItemClick(1);
		assertFalse(debugLog.exists());
		assertEquals("Debug log cleared.", ShadowToast.getTextOfLatestToast());

		// The disc cache maps an image URL to its cache file; creating that file gives the clear
		// something to remove.
		File cachedImage = ImageLoader.getInstance().getDiscCache().get("http://images.vault-media.example/concerts/284/5001-101.jpg");
		cachedImage.getParentFile().mkdirs();
		assertTrue(cachedImage.createNewFile());
		shadowOf(settings.getListView()).performItemClick(2);
		assertFalse(cachedImage.exists());
		assertEquals("Image cache cleared.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logsTheLarkspurVariantsOwnFiles() {
		// Setting prefix directly, without pointAt, is enough because sending logs needs no
		// server; the "/wvandroid/" variant uses its own cache directory and error-log name.
		App.prefix = "/wvandroid/";
		DebugSettings settings = Robolectric.buildActivity(DebugSettings.class).setup().get();
		shadowOf(settings.getListView()).performItemClick(0);
		assertEquals(logs(".concertvault-cache", "concert_vault_error_log.txt"), streams(shadowOf(settings).getNextStartedActivity()));
	}

	@Test
	public void signInServiceSignsTheSavedUserInWhenStartedOrBound() {
		App.saveLoginInformation(app, "june.moss@example.com", "porchlight1");
		// startService only queues the intent; createStartedServices then builds the service and
		// runs its start command.
		app.startService(new Intent(app, LoginService.class));
		createStartedServices();
		// The sign-in is done once the session id differs from the empty one; this account comes
		// back needing email verification.
		waitFor(() -> !App.getSessionID(app).equals(App.EMPTY_SESSION_ID));
		assertEquals(App.DAYTROTTER_NEEDS_EMAIL, App.sDaytrotterMemberStatus);

		App.clearLoginInformation(app);
		// The first account's login is cleared before the second is saved.
		App.saveLoginInformation(app, "otis.reed@example.com", "tapehiss22");
		LoginService bound = Robolectric.buildService(LoginService.class).create().get();
		// The binder hands back the service it came from; binding alone starts a sign-in for the
		// saved user.
		assertEquals(bound, ((LoginService.LoginBinder) bound.onBind(new Intent(app, LoginService.class))).getService());
		// This account is a VIP whose membership has expired, so the wait watches the VIP flag.
		waitFor(() -> App.sIsVIPMember);
		assertEquals(App.DAYTROTTER_EXPIRED, App.sDaytrotterMemberStatus);
		assertFalse(App.getSessionID(app).equals(App.EMPTY_SESSION_ID));
	}

	@Test
	public void plainScreensOpenWithTheirLayouts() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(app.getString(R.string.loading), ((TextView) loading.findViewById(R.id.emptyText)).getText().toString());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
		// DialogActivity's content view must hold the first-time text as its first child.
		assertEquals(app.getString(R.string.firsttime_text), ((TextView) ((ViewGroup) shadowOf(dialog).getContentView()).getChildAt(0)).getText().toString());
	}
}
