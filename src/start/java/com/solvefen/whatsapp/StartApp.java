package com.solvefen.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The start command (README): Robolectric is the device and stubs/site the web. WhatsApp is
 * installed at -Dinstalled.version, updated on -Dinstalled.date; the launcher opens MainActivity
 * and the screen is printed; then the alarm of the first start runs the periodic check, and the
 * screen and the notification are printed; last, the more-apps page is opened and printed.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		serve(new File("stubs/site"));
		installWhatsApp(System.getProperty("installed.version", "2.11.0"), new SimpleDateFormat("yyyy-MM-dd")
				.parse(System.getProperty("installed.date", "2026-11-20")).getTime());
		MainActivity activity = launch();
		System.out.println("== Main screen after the start ==\n" + screen(activity));

		runPeriodicCheck();
		System.out.println("== Main screen after the periodic check ==\n" + screen(activity));
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
			System.out.println("Notification: " + shadowOf(notification).getContentTitle() + " - "
					+ shadowOf(notification).getContentText());

		activity.mViewPager.setCurrentItem(1);
		idle();
		System.out.println("== More apps ==\n" + screen(activity));
	}

	/** Every text that shows, in layout order; of the pager, only the current page. */
	private static String screen(MainActivity activity) {
		StringBuilder out = new StringBuilder();
		text(activity, activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void text(MainActivity activity, View view, StringBuilder out) {
		if (view == activity.mViewPager)
			view = activity.mSectionsPagerAdapter.getItem(activity.mViewPager.getCurrentItem()).getView();
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text(activity, ((ViewGroup) view).getChildAt(i), out);
	}
}
