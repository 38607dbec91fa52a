/*
 * Drives the main screen through Robolectric: each test installs the watched package at a version,
 * launches MainActivity, writes remote results straight into HandleSharePref and reads what the
 * screen shows. No site is served, so remote values come only from those writes. Helpers turn a
 * row tap, a result broadcast or a banner click into the text or dialog it produces.
 */
package com.solvefen.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.solvefen.whatsapp.preferences.HandleSharePref;
import com.solvefen.whatsapp.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import whatsapp.update.actualizar.R;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsTheInstalledVersionAndSchedulesTheCheckOnce() {
		// Launching before anything is installed shows Unavailable and schedules a daily repeating
		// alarm.
		assertEquals("Unavailable", row(launch(), R.id.fr_status_installed));
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

		installWhatsApp("2.11.0", 0);
		MainActivity activity = launch();
		// getNextScheduledAlarm above removed that alarm, so an empty queue here proves the second
		// launch scheduled none.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals("2.11.0", row(activity, R.id.fr_status_installed));
		assertEquals("Unavailable", row(activity, R.id.fr_status_play_store));
		// With no remote version stored, the banner still shows the installed 2.11.0 and reports
		// it as up to date.
		assertEquals("Up to date", text(activity, R.id.txt_main_version_status));
		assertEquals("2.11.0", text(activity, R.id.txt_main_version_number));
		assertEquals("WhatsApp status", text(activity, R.id.txt_main_nav_info));
	}

	@Test
	public void eachRowOpensItsDetails() {
		installWhatsApp("2.11.0", 0);
		MainActivity activity = launch();
		// 451 is the version code that installWhatsApp always sets.
		assertTrue(details(activity, R.id.fr_status_installed).endsWith("-Version name: 2.11.0\n-Version code: 451\n"));
		assertEquals("Unavailable", details(activity, R.id.fr_status_play_store));
		assertEquals("Unavailable", details(activity, R.id.fr_status_whatsapp));

		// Saved after launch: each dialog reads preferences when its row is tapped, so no relaunch
		// is needed.
		HandleSharePref.saveWhatsAppGooplePlayWhatsNew(app, "[\"Bug fixes\",\"New emoji\"]");
		HandleSharePref.saveWhatsAppWhatsAppComVersion(app, "Version 2.11.1 beta");
		HandleSharePref.saveWhatsAppLastCheck(app, 1000);
		// The stored JSON array is shown one item per line, each after a dash.
		assertEquals("What's new:\n -Bug fixes\n -New emoji\n", details(activity, R.id.fr_status_play_store));
		// The stored site text keeps its "Version " prefix, yet the dialog shows only the number.
		assertTrue(details(activity, R.id.fr_status_whatsapp).startsWith("Version: 2.11.1\nLast check: "));
	}

	private static String details(MainActivity activity, int row) {
		View view = activity.findViewById(row);
		// A full down and up touch is sent rather than performClick, so the row receives touch
		// events as a finger would give them; idle() then lets the dialog appear before it is
		// read.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theBannerShowsTheNewestVersion() {
		installWhatsApp("2.11.0", 0);
		MainActivity activity = launch();
		// Each case stores a store version and a site text and expects the larger one: store
		// 2.11.2 beats site 2.11.0, site 2.11.3 beats store 2.11.0, and store 2.11.4 beats site
		// 2.11.3.
		assertEquals("2.11.2", banner(activity, "2.11.2", "Version 2.11.0"));
		assertEquals("2.11.3", banner(activity, "2.11.0", "Version 2.11.3"));
		assertEquals("2.11.4", banner(activity, "2.11.4", "Version 2.11.3"));
		assertEquals("New version available", text(activity, R.id.txt_main_version_status));
		// When both remote versions are at or below the installed 2.11.0, the banner falls back to
		// it and the status returns to up to date.
		assertEquals("2.11.0", banner(activity, "2.11.0", "Version 2.10.9"));
		assertEquals("Up to date", text(activity, R.id.txt_main_version_status));
	}

	/** Stores the two remote versions, broadcasts as the check does, and reads the banner. */
	private static String banner(MainActivity activity, String playStore, String whatsAppCom) {
		// The site version is stored with its prefix, in the same form the check stores it.
		HandleSharePref.saveWhatsAppGooplePlayVersion(activity, playStore);
		HandleSharePref.saveWhatsAppWhatsAppComVersion(activity, whatsAppCom);
		Utils.sendResult(activity, "WHATS_APP_WHATS_APP_COM_VERSION");
		idle();
		return text(activity, R.id.txt_main_version_number);
	}

	@Test
	public void theBannerOpensThePlayStoreOrDownloadsTheApk() {
		installWhatsApp("2.11.0", 0);
		MainActivity activity = launch();
		// With the store marked as latest, the banner opens a market link for the package instead
		// of downloading.
		HandleSharePref.saveGooglePlayIsLatest(app, true);
		activity.findViewById(R.id.layout_main_donloadable_version).performClick();
		assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());

		HandleSharePref.saveGooglePlayIsLatest(app, false);
		// Otherwise a warning dialog comes first, and dismissing it with cancel must queue no
		// download.
		AlertDialog warning = clickBanner(activity);
		assertEquals("Warning", shadowOf(warning).getTitle().toString());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

		// Confirming queues exactly one DownloadManager request and shows a toast.
		clickBanner(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
		assertEquals("Downloading, see the notifications", ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog clickBanner(MainActivity activity) {
		activity.findViewById(R.id.layout_main_donloadable_version).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
